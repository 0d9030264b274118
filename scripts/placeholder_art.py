#!/usr/bin/env python3
"""Writes the placeholder art in src/main/res: one solid shape a drawable, each in its own colour (no drawn icons)."""
import struct, zlib, os

ART = {  # name: (shape, colour)
    "drawable-nodpi/ic_ow_add": ("square", (0x2E, 0xE5, 0x9D)),
    "drawable-nodpi/ic_ow_chat": ("circle", (0x4F, 0xC3, 0xF7)),
    "drawable-nodpi/ic_ow_chevron_left": ("triangle", (0xF3, 0xF5, 0xF7)),
    "drawable-nodpi/ic_ow_copy": ("square", (0x9B, 0xA3, 0xAE)),
    "drawable-nodpi/ic_ow_info": ("circle", (0x2E, 0xE5, 0x9D)),
    "drawable-nodpi/ic_ow_lock": ("square", (0xFF, 0xD1, 0x66)),
    "drawable-nodpi/ic_ow_more_vert": ("bar", (0xF3, 0xF5, 0xF7)),
    "drawable-nodpi/ic_ow_person": ("circle", (0xB3, 0x9D, 0xDB)),
    "drawable-nodpi/ic_ow_qr": ("square", (0xFF, 0xFF, 0xFF)),
    "drawable-nodpi/ic_ow_share": ("triangle", (0x4F, 0xC3, 0xF7)),
    "drawable-nodpi/ic_ow_shield": ("diamond", (0x2E, 0xE5, 0x9D)),
    "drawable-nodpi/ic_ow_sliders": ("bar", (0xF5, 0xA6, 0x23)),
    "drawable-nodpi/ic_ow_wallet": ("diamond", (0xFF, 0x8A, 0x3D)),
    "drawable-nodpi/ic_ow_warning": ("triangle", (0xF5, 0xA6, 0x23)),
    "drawable-nodpi/ic_stat_onion": ("circle", (0xFF, 0xFF, 0xFF)),
    "drawable-nodpi/onionwire_app_icon": ("circle", (0x7E, 0x57, 0xC2)),
    "mipmap-nodpi/ic_launcher": ("square", (0x7E, 0x57, 0xC2)),
    "mipmap-nodpi/ic_launcher_round": ("circle", (0x7E, 0x57, 0xC2)),
}

def inside(shape, x, y, n):
    c = (n - 1) / 2
    if shape == "circle":
        return (x - c) ** 2 + (y - c) ** 2 <= (n * 0.42) ** 2
    if shape == "diamond":
        return abs(x - c) + abs(y - c) <= n * 0.45
    if shape == "triangle":
        return y >= n * 0.15 and abs(x - c) <= (y - n * 0.15) * 0.6
    if shape == "bar":
        return abs(x - c) <= n * 0.12 and n * 0.1 <= y <= n * 0.9
    return n * 0.12 <= x <= n * 0.88 and n * 0.12 <= y <= n * 0.88

def png(shape, rgb, n):
    rows = b"".join(b"\0" + b"".join(bytes(rgb + ((255,) if inside(shape, x, y, n) else (0,)))
                                     for x in range(n)) for y in range(n))
    chunk = lambda t, d: struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", n, n, 8, 6, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(rows, 9)) + chunk(b"IEND", b""))

res = os.path.join(os.path.dirname(__file__), "..", "src", "main", "res")
for name, (shape, rgb) in ART.items():
    path = os.path.join(res, name + ".png")
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "wb") as f:
        f.write(png(shape, rgb, 48 if name.startswith("mipmap") else 24))
