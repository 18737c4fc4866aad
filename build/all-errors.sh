#!/usr/bin/env bash
# Compiles the whole tree (every .java under src/main/java, brought in or not, with stubs/java and R) and
# lists the errors by package, so that the parts still out of the build can be shared out.
# Usage: build/all-errors.sh [--kotlin]   (run `mvn compile` once before, for the class path and R)
# Writes target/all-errors/javac.log and prints "errors package" lines, most first; with --kotlin also
# compiles every .kt file against the Java sources (target/all-errors/kotlin.log).
set -uo pipefail
ROOT="$(cd "$(dirname "$0")/.." && pwd)"; cd "$ROOT"
OUT=target/all-errors; mkdir -p "$OUT"
mvn -q -B dependency:build-classpath -Dmdep.outputFile="$OUT/cp.txt" >/dev/null
CP="target/classes:$(cat "$OUT/cp.txt")"
find src/main/java stubs/java target/generated-sources/r -name '*.java' 2>/dev/null > "$OUT/sources.txt"
javac -d "$OUT/classes" -cp "$CP" --release 17 -nowarn -Xmaxerrs 100000 -encoding UTF-8 @"$OUT/sources.txt" \
  > "$OUT/javac.log" 2>&1
grep -E '^src/main/java/.*\.java:[0-9]+: error' "$OUT/javac.log" | sed -E 's#^src/main/java/(.*)/[^/]+\.java:.*#\1#' \
  | sort | uniq -c | sort -rn
echo "total: $(grep -c ': error' "$OUT/javac.log") javac errors (log: $OUT/javac.log)"
if [ "${1:-}" = "--kotlin" ]; then
  find src/main/java -name '*.java' ! -name '*.2.java' | sed 's#^src/main/java/##' > "$OUT/all.txt"
  find src/main/java -name '*.kt' | sed 's#^src/main/java/##' >> "$OUT/all.txt"
  mvn -B compile -Dbuilddir=target/all-errors/mvn -Dparts.extra="$ROOT/$OUT/all.txt" > "$OUT/kotlin.log" 2>&1
  grep -E '^\[ERROR\] e: ' "$OUT/kotlin.log" | sed -E 's#.*src/main/java/(.*)/[^/]+\.kt:.*#\1#' | sort | uniq -c | sort -rn
  echo "total: $(grep -c '^\[ERROR\] e: ' "$OUT/kotlin.log") kotlin errors (log: $OUT/kotlin.log)"
fi
