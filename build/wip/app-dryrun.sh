#!/usr/bin/env bash
# app3 probe (WIP, lands nothing): runs the app's start chain and the drafted app tests before the six navpublic files
# compile. Kotlin of build/wip/app.txt + app-nav6.txt via maven (its javac step fails in those six), then javac of every
# staged file but those of the six not yet in build/parts, the manifest's Application uncommented in a copy. Usage: build/wip/app-dryrun.sh [TestClass...]
# (TESTS_ONLY=1: reuse the built app, recompile and run the tests only)
set -uo pipefail; cd "$(dirname "$0")/../.."; B=target-dryrun; T=$B/dry; W=build/wip
mkdir -p $B; if [ -z "${TESTS_ONLY:-}" ]; then mvn -q -B -o compile -Dbuilddir=$B -Dparts.extra=$PWD/$W/app.txt,$PWD/$W/app-nav6.txt > $B/mvn.log 2>&1
mvn -q -B -o dependency:build-classpath -Dmdep.outputFile=$B/cp.txt > /dev/null; CP="$(cat $B/cp.txt)"
rm -rf $T; mkdir -p $T/classes $T/test $T/cfg/com/android/tools
{ (cd $B/staged-src && find -L . -name '*.java') | grep -vxF -f <(grep -v '^#' $W/app-nav6.txt | grep -vxF -f <(cat build/parts/*.txt) | sed 's#^#./#') | sed "s#^\./#$B/staged-src/#"
  find stubs/java $B/generated-sources/r -name '*.java'; } > $T/src.txt
javac -d $T/classes -cp "$B/classes:$CP" --release 17 -nowarn -encoding UTF-8 -proc:none @$T/src.txt || exit 1
sed 's|^    <application$|    <application android:name=".TrafficCarmaApplication_"|' src/main/AndroidManifest.xml > $T/AndroidManifest.xml
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.jallatro.trafficcarma\n' "$PWD/$B/resources.ap_" "$PWD/$T/AndroidManifest.xml" > $T/cfg/com/android/tools/test_config.properties
fi; CP="$(cat $B/cp.txt)"; rm -rf $T/test; mkdir -p $T/test
javac -d $T/test -cp "$T/classes:$B/classes:$CP" -nowarn src/test/java/com/jallatro/trafficcarma/StartApp.java $(find $W/app-tests $W/screens-tests -name '*.java') || exit 1
RUN="java -Drobolectric.usePreinstrumentedJars=false -Djava.library.path=$B/native -cp $T/cfg:$T/test:$T/classes:$B/classes:$CP"
if [ $# = 0 ]; then $RUN com.jallatro.trafficcarma.StartApp; else for c in "$@"; do $RUN org.junit.runner.JUnitCore "$c"; done; fi
