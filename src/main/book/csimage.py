"""CS image streams made by hand, in the format cs/CsDecoderCore.java decodes.

All fields are one MSB-first bit stream. Every Huffman table is sent as the single
length 13, which gives each symbol the table's full width, so a code is the symbol
itself in that many bits. A colour stream is YCbCr (JPEG matrix, 8-bit levels times 8,
chroma centred on 1024) with DC only; a palette stream is lossless, one index per pixel
predicted from its left neighbour (block mode 2), and the viewer shows palette values
as gray levels.
"""

TABLE_BITS = (9, 9, 12, 10, 12, 10, 10, 12)  # huff_table_max
EXTRA_BITS = (0, 1, 1, 1, 1, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11)
EXTRA_BASE = (0, 1, 2, 3, 4, 5, 6, 8, 12, 20, 36, 68, 132, 260, 516, 1028)


def _category(value):
    m = abs(value)
    c = 0 if m == 0 else max(i for i in range(1, 16) if EXTRA_BASE[i] <= m)
    return c, ((m - EXTRA_BASE[c]) << 1 | (value < 0)) if c else 0


def _run(out, table, escape, length):
    n = length - 1
    while n >= escape:
        out.append([escape, TABLE_BITS[table]])
        n -= escape
    out.append([n, TABLE_BITS[table]])


def _plane(out, blocks, modes=None, with_dc=True):
    """Append one plane: blocks in decoding order (column by column) as (dc, coefs)."""
    count = len(blocks)
    dc_run = zero_blocks = 0
    pair = last = None
    reset = True
    for i, (dc, coefs) in enumerate(blocks):
        if modes is not None and i % 2 == 0:
            out.append([modes[i] * 3 + (modes[i + 1] if i + 1 < count else 0), TABLE_BITS[0]])
        if with_dc:
            if dc_run:
                dc_run -= 1
            else:
                while i + 1 + dc_run < count and blocks[i + 1 + dc_run][0] == 0:
                    dc_run += 1
                c, extra = _category(dc)
                out.append([c << 1 | (dc_run > 0), TABLE_BITS[4]])
                if dc_run:
                    _run(out, 5, 31, dc_run)
                out.append([extra, EXTRA_BITS[c]])
        if zero_blocks:
            zero_blocks -= 1
            continue
        reset = True
        tokens, index = [], 0
        for j, v in enumerate(coefs):
            if v:
                c, extra = _category(v)
                tokens.append((2 * c - 1 + (j > index), j - index, extra, EXTRA_BITS[c]))
                index = j + 1
        if index < len(coefs):
            tokens.append((0, 0, 0, 0))
        for symbol, zeros, extra, nbits in tokens:
            if pair is None:
                # 2つのシンボルを1符号で送る: 後のシンボルは読まれる時に埋める
                table = 7 if not reset and max(last[1], last[2]) <= 4 else 6
                pair = last = [table, min(symbol, 5), None]
                reset = False
                out.append(pair)
            else:
                pair[2], pair = min(symbol, 5), None
            if symbol >= 5:
                out.append([symbol - 5, TABLE_BITS[2]])
            if symbol == 0 and index == 0:
                while i + 1 + zero_blocks < count and not any(blocks[i + 1 + zero_blocks][1]):
                    zero_blocks += 1
                _run(out, 1, 23, zero_blocks + 1)
            elif symbol:
                if symbol % 2 == 0:
                    _run(out, 3, 31, zeros)
                out.append([extra, nbits])
    if pair is not None:
        pair[2] = 0


def _serialize(fields):
    acc = nbits = 0
    data = bytearray()
    for field in fields:
        if len(field) == 3:  # pair: [table, first, second]
            field = [field[2] * 6 + field[1], TABLE_BITS[field[0]]]
        value, n = field
        acc = acc << n | value
        nbits += n
        while nbits >= 8:
            nbits -= 8
            data.append(acc >> nbits & 0xFF)
    if nbits:
        data.append(acc << (8 - nbits) & 0xFF)
    return bytes(data) + bytes(4)  # the decoder reads up to 3 bytes ahead


def _tables(out, q, count):
    out += [[q, 8], [q, 8]] + [[13, 4]] * count


def cs_stream(width, height, rgb=(255, 255, 255), gray=None):
    """width, height: image size in pixels; rgb: (r, g, b) 0-255 of a flat colour image; gray: optional rows (height lists of width levels 0-255, at most 256 distinct) for a lossless palette image instead."""
    bw, bh = (width + 7) // 8, (height + 7) // 8
    out = [[0x43, 8], [0x53, 8], [1, 8], [gray is not None, 8], [2, 32], [0, 32], [width, 16], [height, 16]]
    if gray is None:
        r, g, b = rgb
        levels = (round(8 * (0.299 * r + 0.587 * g + 0.114 * b)),
                  round(8 * (128 - 0.168736 * r - 0.331264 * g + 0.5 * b)),
                  round(8 * (128 + 0.5 * r - 0.418688 * g - 0.081312 * b)))
        zero = [0] * 63
        for plane, level in enumerate(levels):
            if plane < 2:
                _tables(out, 0, 8 if plane == 0 else 6)
            first = level - (0 if plane == 0 else 1024)
            blocks = [(first, zero)] + [(0, zero)] * (bw * bh - 1)
            _plane(out, blocks, [0] * len(blocks) if plane == 0 else None)
        return _serialize(out)
    rows = [list(row[:width]) + [row[width - 1]] * (bw * 8 - width) for row in gray[:height]]
    rows += [rows[-1]] * (bh * 8 - height)
    palette = sorted({v for row in rows for v in row})
    index = {v: i for i, v in enumerate(palette)}
    size = len(palette)
    out += [[size - 1, 8]] + [[v, 8] for v in palette]
    _tables(out, 0, 8)
    blocks = []
    for bx in range(bw):
        for by in range(bh):
            coefs = []
            for y in range(by * 8, by * 8 + 8):
                for x in range(bx * 8, bx * 8 + 8):
                    pred = rows[y][x - 1] if x else rows[y - 1][x] if y else palette[0]
                    d = (index[rows[y][x]] - index[pred]) % size
                    coefs.append(d - size if d > size // 2 else d)
            blocks.append((0, coefs))
    _plane(out, blocks, [2] * len(blocks), with_dc=False)
    return _serialize(out)
