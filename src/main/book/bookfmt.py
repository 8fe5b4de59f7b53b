"""Shared primitives for the book generator (Python 3 stdlib only).

Everything the viewer reads is little-endian unless a reader says otherwise
(common/BSLib getShort/getInt; the R variants are big-endian).

Contract of a segment module (rscrl.py, bunko.py):
    build(seg) -> dict(face=bytes, files={asset_name: bytes}, pages=int, files_count=int)
  seg         segment number in master.bin (names carry it: file_name(..., seg))
  face        the face file, whole (make_face), plain or obfuscate()d
  files       every other asset of the segment, keyed by its asset name
  pages       page count written to the master's segment table
  files_count component file count written to the master's segment table
              (= the face's fileMax)
"""
import struct
import zlib

# --- little-endian packers -------------------------------------------------

def u8(v):
    return struct.pack('<B', v & 0xFF)

def u16(v):
    return struct.pack('<H', v & 0xFFFF)

def s16(v):
    return struct.pack('<h', v)

def u24(v):
    return struct.pack('<I', v)[:3]

def u32(v):
    return struct.pack('<I', v & 0xFFFFFFFF)

def be16(v):
    return struct.pack('>H', v & 0xFFFF)

def be32(v):
    return struct.pack('>I', v & 0xFFFFFFFF)

# --- attributes (common/BSFace) ----------------------------------------------

ATR_LEFTOPEN = 0x1
ATR_KOMA = 0x20           # mode 2
ATR_RSCRL = 0x100         # mode 3
ATR_CS = 0x800            # CS images, version 5.2 and later
ATR_BUNKO = 0x2000        # mode 4
ATR_DISMOVMENU = 0x8000

# --- names (common/BSLib.mkFileName, composite book) ---------------------------

def file_name(kind, seg, n=0):
    """Asset name in a composite book: kind is 'face', 'prog', 'k' (modes 2, 4)
    or 'page' (mode 3); seg the segment; n the file number."""
    if kind in ('face', 'prog'):
        return '%s%04d.bin' % (kind, seg)
    if kind == 'k':
        return 'k%04d_%04d.bin' % (seg, n)
    if kind == 'page':
        if n >= 10000:
            return 'page%04d_%04d.bin' % (seg, n - 10000)
        return 'page%04d_%03d.bin' % (seg, n)
    raise ValueError(kind)

# --- face / master (common/BSFace, composite/BSMaster) -------------------------

HEADER_SIZE = 60          # H: fields up to the GUID at 56/58
SLOT_COUNT = 16           # offset table: u32 slots at H+4+4*i
# header-relative slots (relative to H, as the readers add them)
SLOT_SEGMENT = 4          # master: segment table (BSMaster.getSegmentData)
SLOT_INDEX_MASTER = 8     # master: contents table (BSBookIndex, master != null)
SLOT_INDEX = 16           # face without master: contents table (BSBookIndex)
SLOT_FLIST = 28           # face: FLIST (attribute 0x4000, unused here)
SLOT_BUNKO = 36           # face mode 4: text block (BSBunko.loadBunkoChartbl*)


def sizes(files):
    """(total size, max size) of an iterable of byte strings, for make_face."""
    lens = [len(b) for b in files]
    return sum(lens), max(lens)


def make_face(attr, version, file_max, total_size, max_size,
              clip=(240, 320), safety=None, guid=b'', desc='',
              blocks=None, short12=None):
    """Builds a face (or master) file, plain (obfuscate() it afterwards).

    attr        u32 attribute bits at 8 (exactly one of ATR_KOMA/RSCRL/BUNKO
                for a face; plus ATR_CS, ATR_LEFTOPEN, ...)
    version     (major, minor) at 4/5; the clip frame is written in the size
                block (used from 4.0 for modes 2/3 and 5.2 for mode 4)
    file_max    s16 at 12 (a master passes its total page count here)
    total_size, max_size   the size block's two u32 (both > 0, max <= 1 MiB)
    clip, safety           (w, h) of the clip and safety frames (safety
                           defaults to clip); none may be 0
    guid        bytes at 56/58 (keys the bookmark database)
    desc        description text at 52/54 (UTF-8)
    blocks      {slot: block} where slot is header-relative (SLOT_INDEX = 16,
                SLOT_BUNKO = 36, SLOT_SEGMENT = 4 ...): the block is appended
                to the file and its absolute offset written as u32 at H+slot.
                A block is bytes, or a callable f(offset) -> bytes for blocks
                that hold absolute offsets. B and C pass theirs this way, e.g.
                make_face(ATR_BUNKO, (5, 2), ..., blocks={SLOT_BUNKO: text})
    short12     overrides the s16 at 12 (unused by faces)
    """
    if safety is None:
        safety = clip
    H = HEADER_SIZE
    table_end = H + 4 + SLOT_COUNT * 4
    body = bytearray(table_end)
    body[0:4] = u32(H)
    body[4] = version[0]
    body[5] = version[1]
    body[8:12] = u32(attr)
    body[12:14] = s16(file_max if short12 is None else short12)
    body[H:H + 4] = u32(SLOT_COUNT * 4)

    def append(data):
        off = len(body)
        body.extend(data)
        while len(body) % 4:
            body.append(0)
        return off

    size_block = (u32(total_size) + u32(max_size) +
                  s16(clip[0]) + s16(clip[1]) + s16(safety[0]) + s16(safety[1]))
    off = append(size_block)
    body[44:46] = s16(off)
    body[46:48] = s16(len(size_block))
    if desc:
        text = desc.encode('utf-8')
        off = append(text)
        body[52:54] = s16(off)
        body[54:56] = s16(len(text))
    if guid:
        off = append(guid)
        body[56:58] = s16(off)
        body[58:60] = s16(len(guid))
    for slot, block in sorted((blocks or {}).items()):
        off = len(body)
        data = block(off) if callable(block) else block
        append(data)
        body[H + slot:H + slot + 4] = u32(off)
    return bytes(body)


def make_master(version, segments, guid=b'', desc='', index=None):
    """master.bin: segments is [(pages, files_count), ...]; the s16 at 12 is
    the total page count; index is an optional contents table (index_table)."""
    table = s16(len(segments)) + b''.join(s16(p) + s16(f) for p, f in segments)
    blocks = {SLOT_SEGMENT: table}
    if index:
        blocks[SLOT_INDEX_MASTER] = index
    total = sum(p for p, _ in segments)
    return make_face(0, version, total, 1, 1, guid=guid, desc=desc,
                     blocks=blocks)


def index_table(entries):
    """Contents table (common/BSBookIndex): entries [(page, koma, mode, title)].
    With a master, page is the segment, koma the page in it and mode must be
    1 or 3 (BSMaster.getStringJumpMenu)."""
    recs = []
    for page, koma, mode, title in entries:
        t = title.encode('utf-8')
        rec = s16(page) + s16(koma) + s16(len(t)) + s16(mode) + t
        recs.append(rec + b'\0' * (-len(rec) % 4))
    head = 4 + 4 * len(entries) + 4
    offs, pos = [], head
    for r in recs:
        offs.append(pos)
        pos += len(r)
    return (s16(len(entries)) + b'\0\0' + b''.join(u32(o) for o in offs) +
            u32(pos) + b''.join(recs))

# --- obfuscation (common/BSObfuscate, terminal/BSTerminalInfo) ------------------

OBF_ID = 0x38
OBF_TABLE = (0x6, 0x4, 0x5, 0x1, 0x7, 0x3, 0x2, 0x0)
_ENC = bytes(sum(1 << OBF_TABLE[b] for b in range(8) if p & (1 << b))
             for p in range(256))


def obfuscate(data, start=0):
    """Inverse of BSObfuscate._fileDecryption42: permutes the bytes from
    start up to 5119 (prog and mode 4 pages: start 0)."""
    b = bytearray(data)
    end = min(len(b), 5120)
    b[start:end] = bytes(b[start:end]).translate(_ENC)
    return bytes(b)


def obfuscate_face(data):
    """A face (or master) marked 0xFF/0x38 at 6/7 and permuted from byte 8."""
    b = bytearray(data)
    b[6] = 0xFF
    b[7] = OBF_ID
    return obfuscate(bytes(b), 8)


def obfuscate_chunks(data):
    """Inverse of BSObfuscate._fileDecryptionJ43 (mode 2 pages from 4.3):
    a run of [u32 length][data], the first 5120 bytes of each data permuted."""
    b = bytearray(data)
    off = 0
    while off + 4 <= len(b):
        n = struct.unpack_from('<I', b, off)[0]
        if n == 0:
            break
        off += 4
        m = min(n, 5120)
        b[off:off + m] = bytes(b[off:off + m]).translate(_ENC)
        off += n
    return bytes(b)

# --- PNG --------------------------------------------------------------------

# 7-segment digits: segments a b c d e f g
_SEG = {'0': 'abcdef', '1': 'bc', '2': 'abged', '3': 'abgcd', '4': 'fgbc',
        '5': 'afgcd', '6': 'afgedc', '7': 'abc', '8': 'abcdefg', '9': 'abcdfg'}


def _chunk(tag, data):
    c = tag + data
    return struct.pack('>I', len(data)) + c + struct.pack('>I', zlib.crc32(c))


def png_rgb(width, height, pixels):
    """Plain 8-bit RGB PNG from pixels: a function (x, y) -> (r, g, b)."""
    raw = bytearray()
    for y in range(height):
        raw.append(0)
        for x in range(width):
            raw.extend(pixels(x, y))
    return (b'\x89PNG\r\n\x1a\n' +
            _chunk(b'IHDR', struct.pack('>IIBBBBB', width, height, 8, 2, 0, 0, 0)) +
            _chunk(b'IDAT', zlib.compress(bytes(raw), 9)) +
            _chunk(b'IEND', b''))


def raster(width, height, bg, text='', fg=(255, 255, 255), border=None):
    """Pixel function (x, y) -> colour: solid bg with text (digits) in big
    7-segment strokes, centred, and an optional 2 px border colour.
    Colours are any values (an (r, g, b) tuple, or a gray level)."""
    digits = [c for c in str(text) if c in _SEG]
    n = len(digits)
    dh = max(8, min(height * 2 // 5, width * 16 // (5 * max(1, 3 * n - 1))))
    dw = max(5, dh // 2)
    t = max(2, dh // 8)
    gap = dw // 2
    tw = n * dw + (n - 1) * gap if n else 0
    x0 = (width - tw) // 2
    y0 = (height - dh) // 2
    rects = []
    for i, d in enumerate(digits):
        x = x0 + i * (dw + gap)
        h2 = dh // 2
        seg = {'a': (x, y0, dw, t), 'g': (x, y0 + h2 - t // 2, dw, t),
               'd': (x, y0 + dh - t, dw, t),
               'f': (x, y0, t, h2), 'b': (x + dw - t, y0, t, h2),
               'e': (x, y0 + h2, t, dh - h2), 'c': (x + dw - t, y0 + h2, t, dh - h2)}
        rects.extend(seg[s] for s in _SEG[d])

    def pixel(x, y):
        if border is not None and (x < 2 or y < 2 or x >= width - 2 or y >= height - 2):
            return border
        for rx, ry, rw, rh in rects:
            if rx <= x < rx + rw and ry <= y < ry + rh:
                return fg
        return bg
    return pixel


def png(width, height, bg, text='', fg=(255, 255, 255), border=None):
    """PNG of raster(...)."""
    pixel = raster(width, height, bg, text, fg, border)
    return png_rgb(width, height, lambda x, y: bytes(pixel(x, y)))
