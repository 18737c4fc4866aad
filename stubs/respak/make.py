#!/usr/bin/env python3
"""Makes the stand-ins for what the map-service app (another program on the device) and the voice packs would give:
stubs/respak/respak.zip, the map-service app's resource pack (a plain square per image name IconResourceCache and
MapPinLayerManager read, the pin strings, a short tone per voice prompt), and one tone clip per NavKit prompt in
src/main/assets/NavKit/NK_en-US_audio/audio/ (NavUtils.getNavigationVoice). The clips are AAC in the MP4 layout that
AacAudioCombiner/Mp4Reader read (ftyp, moov ... stco, udta, free, mdat). Needs Debian's ffmpeg; fetches nothing.
Run from the project root: python3 stubs/respak/make.py"""
import os, re, struct, subprocess, tempfile, zipfile, zlib

PROMPTS = {"turn": 880, "destination": 660}  # NavKit's prompt ids (TTS_basicaudio.tps) and their tones in Hz
STRINGS = {"current_location": "Current location", "pin_getting_address": "Getting address...",
           "pin_drag_to_move": "Drag to move", "pin_info_not_available": "Information not available"}
COLOURS = [("red|severe|destination", 0xd03030), ("blue", 0x3060d0), ("green|start", 0x30a040),
           ("yellow|minor", 0xe0c020), ("major", 0xe07020), ("premium", 0x8040c0), ("", 0x909090)]


def png(rgb, size=16):
    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    row = b"\0" + bytes([rgb >> 16, rgb >> 8 & 255, rgb & 255]) * size
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", size, size, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(row * size)) + chunk(b"IEND", b""))


def atoms(b):
    out, o = [], 0
    while o < len(b):
        size, name = struct.unpack(">I4s", b[o:o + 8])
        out.append([name.decode(), b[o + 8:o + size]])
        o += size
    return out


def pack(name, body):
    return struct.pack(">I", len(body) + 8) + name.encode() + body


def clip(hz):
    """A tone of six AAC frames (one stts entry, as Mp4Reader reads), in MP4 with only the atoms it knows and 256 bytes
    of free space for joined tables."""
    out = os.path.join(tempfile.mkdtemp(), "tone.m4a")
    subprocess.run(["ffmpeg", "-v", "error", "-f", "lavfi", "-i", "sine=frequency=%d:duration=0.384:sample_rate=16000" % hz,
                    "-ac", "1", "-c:a", "aac", "-b:a", "32k", "-movflags", "+faststart", "-use_editlist", "0",
                    "-map_metadata", "-1", "-fflags", "+bitexact", "-flags:a", "+bitexact", out], check=True)
    m4a = open(out, "rb").read()
    top = dict((n, b) for n, b in atoms(m4a))
    old_start = m4a.index(b"mdat") + 4

    def rebuild(body, shift):
        parts = b""
        for n, b in atoms(body):
            if n in ("sgpd", "sbgp"):
                continue
            if n in ("trak", "mdia", "minf", "stbl"):
                b = rebuild(b, shift)
            if n == "stco":
                count = struct.unpack(">I", b[4:8])[0]
                offsets = struct.unpack(">%dI" % count, b[8:])
                b = b[:8] + struct.pack(">%dI" % count, *[x + shift for x in offsets])
            parts += pack(n, b)
        return parts
    head = pack("ftyp", top["ftyp"])
    moov = pack("moov", rebuild(top["moov"], 0))
    new_start = len(head) + len(moov) + 256 + 8
    return head + pack("moov", rebuild(top["moov"], new_start - old_start)) + pack("free", bytes(248)) + pack("mdat", top["mdat"])


def colour(name):
    return next(c for words, c in COLOURS if re.search(words, name))


def main():
    sdk = "src/main/java/evridor/sdk/"
    names = sorted(set(n.lower() for f in ("IconResourceCache.java", "MapPinLayerManager.java")
                       for n in re.findall(r'"(\w+\.png)"', open(sdk + f).read())))
    with zipfile.ZipFile("stubs/respak/respak.zip", "w", zipfile.ZIP_DEFLATED) as z:
        z.writestr("README.txt", "Stand-in for the resource pack (respak.zip) of the map-service app com.telecomsys.nbi.service,\n"
                   "made by stubs/respak/make.py from the names the SDK reads: plain squares, pin strings, tones.\n")
        for d in ("low_res/", "medium_res/", "high_res/", "extra_high_res/"):
            for n in names:
                z.writestr(d + n, png(colour(n)))
        z.writestr("values/", "")
        z.writestr("values/strings-en-us.xml", "<resources>\n" + "".join(
            '    <string name="%s">%s</string>\n' % kv for kv in STRINGS.items()) + "</resources>\n")
        for p, hz in PROMPTS.items():
            z.writestr("voices/aac/enUS-female-5-aac-v3/%s.aac" % p, clip(hz))
    os.makedirs("src/main/assets/NavKit/NK_en-US_audio/audio", exist_ok=True)
    for p, hz in PROMPTS.items():
        open("src/main/assets/NavKit/NK_en-US_audio/audio/%s.aac" % p, "wb").write(clip(hz))


main()
