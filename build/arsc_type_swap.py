"""Moves the app's array type to type id 0x01, where the committed R.java has it.

Debian's aapt insists that type 0x01 is attr, so public.xml parks the arrays at 0x0f; this swaps
the two type ids in the compiled resources.arsc of the APK (type names and type chunks)."""
import struct
import sys
import zipfile

apk, low, high = sys.argv[1], 0x01, 0x0f
with zipfile.ZipFile(apk) as zin:
    entries = [(info, zin.read(info.filename)) for info in zin.infolist()]
for info, data in entries:
    if info.filename != "resources.arsc":
        continue
    arsc = bytearray(data)
    pos = struct.unpack_from("<H", arsc, 2)[0]
    while pos < len(arsc):
        kind, header, size = struct.unpack_from("<HHI", arsc, pos)
        if kind == 0x0200:
            types = pos + struct.unpack_from("<I", arsc, pos + 268)[0]
            offsets = types + struct.unpack_from("<H", arsc, types + 2)[0]
            a, b = offsets + 4 * (low - 1), offsets + 4 * (high - 1)
            arsc[a:a + 4], arsc[b:b + 4] = arsc[b:b + 4], arsc[a:a + 4]
            chunk = pos + header
            while chunk < pos + size:
                ckind, _, csize = struct.unpack_from("<HHI", arsc, chunk)
                if ckind in (0x0201, 0x0202) and arsc[chunk + 8] in (low, high):
                    arsc[chunk + 8] = low + high - arsc[chunk + 8]
                chunk += csize
        pos += size
    entries[entries.index((info, data))] = (info, bytes(arsc))
with zipfile.ZipFile(apk, "w") as zout:
    for info, data in entries:
        zout.writestr(info, data)
