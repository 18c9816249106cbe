# Builds the binary string resource src/main/resources/lng (read as "/lng" by
# MenuScreen.loadStrings) from labels.txt and the five language files in this
# directory. The README names this script; run it from the repository root:
#   python3 src/main/lng/mklng.py [source-dir [output-file]]
# Layout: 11 big-endian int32 absolute offsets (entry 0 = labels, 2L+1 =
# messages and 2L+2 = hints of language L), then per section an int16 count,
# an int16 maximum length, the length fields and the Latin-1 string bytes.
import json
import os
import struct
import sys

LANGUAGES = ["en", "es", "de", "fr", "it"]

src = sys.argv[1] if len(sys.argv) > 1 else "src/main/lng"
out = sys.argv[2] if len(sys.argv) > 2 else "src/main/resources/lng"


def read(name, counts):
    """Returns {prefix: [Latin-1 bytes]} for a file of `<key> "<text>"` lines."""
    found = {p: {} for p in counts}
    path = os.path.join(src, name)
    with open(path, encoding="utf-8") as f:
        for num, line in enumerate(f, 1):
            line = line.rstrip("\n")
            if not line.strip() or line.startswith("#"):
                continue
            key, text = line.split(" ", 1)
            prefix, index = key[0], int(key[1:])
            if prefix not in counts or not 0 <= index < counts[prefix]:
                sys.exit("%s:%d: unknown key %s" % (path, num, key))
            if index in found[prefix]:
                sys.exit("%s:%d: duplicate key %s" % (path, num, key))
            try:
                found[prefix][index] = json.loads(text).encode("latin-1")
            except UnicodeEncodeError:
                sys.exit("%s:%d: %s is not Latin-1" % (path, num, key))
    result = {}
    for prefix, n in counts.items():
        missing = [prefix + str(i) for i in range(n) if i not in found[prefix]]
        if missing:
            sys.exit("%s: missing %s" % (path, " ".join(missing)))
        result[prefix] = [found[prefix][i] for i in range(n)]
    return result


def section(data):
    block = struct.pack(">hh", len(data), max(len(d) for d in data))
    for d in data:
        n = len(d)
        assert n < 16384
        block += bytes([n]) if n < 128 else bytes([0x80 | (n & 0x7F), n >> 7])
    return block + b"".join(data)


sections = [section(read("labels.txt", {"l": 67})["l"])]
for lang in LANGUAGES:
    texts = read(lang + ".txt", {"m": 34, "h": 239})
    sections += [section(texts["m"]), section(texts["h"])]

offsets, pos = [], 4 * len(sections)
for s in sections:
    offsets.append(pos)
    pos += len(s)
with open(out, "wb") as f:
    f.write(struct.pack(">%di" % len(offsets), *offsets) + b"".join(sections))
print("wrote %s (%d bytes)" % (out, pos))
