"""Segment of the book in free-scroll mode (mode 3, rscrl/BSRScrl.java).

build(seg) -> dict(face, files, pages, files_count), as bookfmt describes.

Face: version 4.0 (clip and safety frames in the size block; frame records
with scroll/wait/flag bytes; tap events of 12 bytes), attribute 0x100, plain.

Page file page<seg>_<n>.bin, little-endian, offsets absolute unless marked
(BSRScrl.getRScrlStoryHead):
  0      u32 H (header size)          24/25/26  background R, G, B
  8      u32 page flags (0x40000: always sequential scroll; 0 here)
  36/38  s16 extension page count / table (read from 5.0 only; 0)
  H      u32 size of the offset table (not read)
                                        H+4  u32 event section E
                                        H+8  u32 plane table P
  E      u32 size of the section (not read), then the event head at E+4,
         whose u32 fields are offsets relative to the head (0 for none):
           +0 materials  +8 frame list  +12 tap events  +16 auto events
           +20 safety frames  +24/+28 condition flags/table  +32 zoom pages
         frame list: u32 count, per frame s16 x, y, w, h, u8 scroll time,
           u8 wait time, u8 flags (getFrameDataOff)
         tap events: u32 count, per event s16 x, y, w, h, u8 event id,
           u8 param, u8 frame it depends on (0: any), u8 param high
           (getScrlEventDataOff); event id 0 with param = plane number
           makes the plane a balloon (createRScrlballoonList); another id
           is a click event run from the balloon view (EXECUTION), e.g.
           12 jumps to page param
         auto events: u32 count (0)
  P      u32 plane count, u32 offset of each plane; a plane:
           +0 u32 (not read)  +4 s16 x, y, w, h  +12 s16 block w, h
           +16 u16 attribute (1: balloon, not drawn with the page)
           +18 u32 table: [0] shared image header (0: none), [1..n] tile
               offsets row by row, [n+1] end; tile k is decoded from
               shared header + bytes [k+1]..[k+2] (createRSImage)
Plane 0 is the page; the others are balloons.
"""
import bookfmt as bf

VERSION = (4, 0)
CLIP = (240, 320)
PAGE = (240, 640)                  # two frames of one screen each
PAGE_HEAD = 40
BACK = (64, 64, 64)
COLOURS = [(40, 160, 60), (150, 60, 180)]
BALLOON = (40, 120, 160, 64)       # x, y, w, h on page 0, inside frame 0
JUMP = (40, 120, 160, 64)          # click event on page 1: jump to page 0


def shade(rgb):
    return tuple(c * 3 // 5 for c in rgb)


def plane(rect, block, atr, tiles):
    """Plane record with its tiles (PNG files, no shared header)."""
    head = 18 + 4 * (len(tiles) + 2)
    offs, pos = [], head
    for t in tiles:
        offs.append(pos)
        pos += len(t)
    offs.append(pos)
    return [bf.u32(0) + b''.join(bf.s16(v) for v in rect + block) +
            bf.u16(atr), head, offs, tiles]


def page_bin(frames, taps, planes):
    """planes: plane() records; their offsets become absolute here."""
    ev = bytearray()
    ev += bytes(36)                     # event head
    ev[8:12] = bf.u32(len(ev))
    ev += bf.u32(len(frames))
    for f in frames:
        ev += b''.join(bf.s16(v) for v in f) + bytes(3)
    ev[12:16] = bf.u32(len(ev))
    ev += bf.u32(len(taps))
    for rect, code, param in taps:
        ev += (b''.join(bf.s16(v) for v in rect) + bf.u8(code) +
               bf.u8(param) + bytes(2))
    ev[16:20] = bf.u32(len(ev))
    ev += bf.u32(0)

    head = bytearray(PAGE_HEAD + 12)
    head[0:4] = bf.u32(PAGE_HEAD)
    head[24:27] = bytes(BACK)
    head[PAGE_HEAD:PAGE_HEAD + 4] = bf.u32(8)
    e = len(head)
    head[PAGE_HEAD + 4:PAGE_HEAD + 8] = bf.u32(e)
    out = head + bf.u32(len(ev)) + ev
    p = len(out)
    head_p = p + 4 + 4 * len(planes)
    out[PAGE_HEAD + 8:PAGE_HEAD + 12] = bf.u32(p)
    out += bf.u32(len(planes))
    pos = head_p
    for rec, h, offs, tiles in planes:
        out += bf.u32(pos)
        pos += h + sum(len(t) for t in tiles)
    for rec, h, offs, tiles in planes:
        base = len(out)
        out += rec + bf.u32(0) + b''.join(bf.u32(base + o) for o in offs)
        out += b''.join(tiles)
    return bytes(out)


def build(seg):
    w, h = PAGE
    fw, fh = CLIP
    pages = []
    for n, rgb in enumerate(COLOURS):
        text = str(n + 1)
        tiles = [bf.png(fw, fh, rgb, text), bf.png(fw, fh, shade(rgb), text)]
        planes = [plane((0, 0, w, h), (fw, fh), 0, tiles)]
        frames = [(0, 0, fw, fh), (0, fh, fw, fh)]
        taps = []
        if n == 0:
            bw, bh = BALLOON[2:]
            planes.append(plane(BALLOON, (bw, bh), 1, [
                bf.png(bw, bh, (255, 255, 255), '9', fg=(0, 0, 0),
                       border=(0, 0, 0))]))
            taps.append((BALLOON, 0, 1))
        else:
            taps.append((JUMP, 12, 0))
        pages.append(page_bin(frames, taps, planes))
    total, biggest = bf.sizes(pages)
    face = bf.make_face(bf.ATR_RSCRL, VERSION, len(pages), total, biggest,
                        clip=CLIP)
    files = {bf.file_name('page', seg, n): p for n, p in enumerate(pages)}
    return dict(face=face, files=files, pages=len(pages),
                files_count=len(pages))
