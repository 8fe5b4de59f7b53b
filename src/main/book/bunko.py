"""Bunko segment (mode 4, bunko/BSBunko.java): build(seg) for mkbook.py.

Version 4.0: below 4.2 the viewer takes the big-endian path
(loadBunkoChartbl42, loadBunkoKoma42, drawBunko42, BSBunkoIllust without VT)
and reads the pages plain; from 4.0 a page has the 8-byte event block.

face   text block at H+36: offset table (info, glyph table, BGM), relative
       to the block; the glyph table holds the shared glyph sheet, its
       rects and the contents-page list (コマジャンプテーブル: [1], so the
       menu offers page 1 as the 目次 page in mode 4, MenuTop).
k0     page 1: its own sheet with a red "1", four columns of glyphs, an
       illustration thumbnail with a link (code 10001) to illustration 0.
k1     page 2: its own sheet with a red "2", five columns of glyphs.
k2     illustration 0 (file fileMax + 0, BSBunkoIllust).
index  contents entries [(page in the segment, title)] for the master's
       contents table (BSBookIndex reads it from master.bin in a composite).
"""
import bookfmt as bf

VERSION = (4, 0)
DISP = (240, 260)             # clip frame of mode 4 below 5.2 (BSFace)
INK = (30, 30, 70)
RED = (200, 30, 30)
PAGE_RGB = [(255, 244, 214), (214, 232, 255)]

# shared glyph rects (x, y, w, h) on one 240-wide sheet: x < 240 picks
# sheet x / 240 = 0; w < 0x80 and h < 0x40, above that they are flags
GLYPHS = [(0, 0, 20, 20),     # 0 block
          (24, 0, 20, 4),     # 1 horizontal bar
          (48, 0, 4, 20),     # 2 vertical bar
          (56, 0, 8, 8),      # 3 small square
          (68, 0, 20, 10)]    # 4 half block
DIGIT = len(GLYPHS)           # index of a page's own glyph (its page number)
DIGIT_SHEET = (40, 140)       # bf.png draws a 56 px digit at y 42 on it
DIGIT_RECT = (0, 40, 40, 60)

# columns (left, top, [(glyph, h offset, gap)]), right to left (swapXY 0)
COLUMNS = [
    [(160, 20, [(0, 0, 4), (1, 0, 4), (1, 0, 4), (2, 6, 4), (4, 0, 4), (3, 6, 4), (0, 0, 4)]),
     (130, 20, [(4, 0, 2), (0, 0, 2), (2, 6, 2), (1, 0, 2), (0, 0, 2), (3, 6, 2)]),
     (100, 20, [(1, 0, 4), (0, 0, 4), (0, 0, 4), (4, 0, 4), (2, 6, 4)])],
    [(160, 20, [(3, 6, 2), (3, 6, 2), (0, 0, 2), (0, 0, 2), (0, 0, 2), (0, 0, 2), (0, 0, 2), (0, 0, 2)]),
     (130, 20, [(2, 6, 4), (2, 6, 4), (2, 6, 4), (2, 6, 4), (2, 6, 4)]),
     (100, 20, [(1, 0, 4)] * 12),
     (70, 20, [(4, 0, 4), (0, 0, 4)] * 4),
     (40, 20, [(0, 0, 4), (3, 6, 4)] * 4)],
]
THUMB = (16, 40, 60, 90)      # illustration thumbnail and its link box
ILLUST_WH = (200, 240)


def picture(w, h):
    """Sky, a green hill and a yellow sun, scaled to w x h."""
    def pixel(x, y):
        if x < 2 or y < 2 or x >= w - 2 or y >= h - 2:
            return b'\0\0\0'
        if (x - w * 0.7) ** 2 + (y - h * 0.25) ** 2 < (w * 0.15) ** 2:
            return bytes((250, 210, 40))
        if y > h * 0.6 + ((x - w / 2) ** 2) / (w * 2.5):
            return bytes((60, 150, 70))
        return bytes((150, 200, 250))
    return bf.png_rgb(w, h, pixel)


def glyph_sheet():
    def pixel(x, y):
        for gx, gy, gw, gh in GLYPHS:
            if gx <= x < gx + gw and gy <= y < gy + gh:
                return bytes(INK)
        return b'\xff\xff\xff'
    return bf.png_rgb(240, 24, pixel)


def text_block():
    """loadBunkoChartbl42: offsets from the block start (LE), the glyph
    table in big-endian fields."""
    sheet = glyph_sheet()
    ctbl = (bf.u8(1) + bf.be16(len(sheet)) + sheet +
            bf.be16(len(GLYPHS) * 4) + b''.join(bytes(r) for r in GLYPHS) +
            bf.u8(1) + bf.be16(1))          # contents page: page 1 (1-based)
    info = bf.u32(0) + bf.u32(1)            # +4: illustration count
    head = 12
    return (bf.u32(head) + bf.u32(head + len(info)) + bf.u32(0) + info +
            bf.u32(len(ctbl)) + ctbl)


def page(n):
    """loadBunkoKoma42 / drawBunko42, version 4.0."""
    rgb = PAGE_RGB[n]
    b = bf.u8(0) + bf.u8(0) + bytes(rgb) + bytes(2)     # swapXY 0: vertical
    b += bytes(8)                   # effect, time, BGM, SE, wait, event, param, frames
    digit = bf.png(DIGIT_SHEET[0], DIGIT_SHEET[1], rgb, str(n + 1), fg=RED)
    b += bf.be16(len(digit)) + digit + bf.be16(4) + bytes(DIGIT_RECT)
    if n == 0:                      # drawing images: the thumbnail
        thumb = picture(THUMB[2], THUMB[3])
        b += bf.u8(1) + bytes(THUMB[:2]) + bf.be16(len(thumb)) + thumb
    else:
        b += bf.u8(0)
    cols = [(192, 20, [(DIGIT, 0, 2)])] + COLUMNS[n]
    b += bf.u8(len(cols))
    for left, top, chars in cols:
        b += bytes((top, left, len(chars)))
        for g, h, gap in chars:     # index << 6 | h << 3 | v, v = gap + 2
            b += bf.be16(g << 6 | h << 3 | (gap + 2))
    if n == 0:                      # link: one box, code 10001 = illustration 0
        b += bf.u8(1) + bf.u8(1) + b''.join(bf.be16(v) for v in THUMB) + bf.be16(10001)
    else:
        b += bf.u8(0)
    return b + bf.u8(0) + bf.u8(0)  # strings, sounds


def illust():
    """BSBunkoIllust without VT: BE s16 x, y, BE u16 w, h, u8 count,
    then per image u8 x/8, u8 y/8, BE u16 size, image."""
    img = picture(*ILLUST_WH)
    return (bf.be16(0) + bf.be16(0) + bf.be16(ILLUST_WH[0]) + bf.be16(ILLUST_WH[1]) +
            bf.u8(1) + bytes(2) + bf.be16(len(img)) + img)


def build(seg):
    kfiles = [page(0), page(1), illust()]
    total, biggest = bf.sizes(kfiles)
    face = bf.make_face(bf.ATR_BUNKO, VERSION, 2, total, biggest, clip=DISP,
                        blocks={bf.SLOT_BUNKO: text_block()})
    files = {bf.file_name('k', seg, n): k for n, k in enumerate(kfiles)}
    return dict(face=face, files=files, pages=2, files_count=2,
                index=[(0, '文庫 1'), (1, '文庫 2')])
