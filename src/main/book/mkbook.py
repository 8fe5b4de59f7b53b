"""Makes the book in src/main/assets: python3 src/main/book/mkbook.py

A composite book (composite/BSMaster): master.bin and three segments,
  0 koma (mode 2, built here), 1 free scroll (mode 3, rscrl.py),
  2 bunko (mode 4, bunko.py).
Segment 0 is protected: its face is obfuscated (0xFF/0x38), and with it
its prog and k-files (common/BSObfuscate); its face turns CS on (5.2,
attribute 0x800) and its second koma is a CS image (csimage.py).
"""
import glob
import os
import sys

HERE = os.path.dirname(os.path.abspath(__file__))
sys.path.insert(0, HERE)
import bookfmt as bf  # noqa: E402
import bunko  # noqa: E402
import csimage  # noqa: E402
import rscrl  # noqa: E402

ASSETS = os.path.normpath(os.path.join(HERE, '..', 'assets'))
GUID = b'KokoronoSubetewo01-sample-book'
CLIP = (240, 320)


def prog_bin(komas, urls=()):
    """Prog from 4.0 with 5.0 step records (jpeg/BSProg):
    komas is [(flags, (r, g, b), trans_no, trans_time, steps, balloons)],
    steps [(x, y, balloon_no, scroll_time[, event_no, event_param[,
    sound_no]])], balloons [(x, y)]; urls the URL table (jpeg/BSKomaEvent:
    step event 7 opens urls[event_param], 17 dials it, 18 mails it).
    A step's sound_no n plays the koma's n-th sound section (jpeg/BSKomaSnd),
    once; the koma's sound count is the highest sound_no."""
    head = 22 + 3 * len(komas)
    blocks, off = [], head
    for flg, rgb, trs_no, trs_time, steps, balloons in komas:
        snds = max((s[6] for s in steps if len(s) > 6), default=0)
        b = (bf.u8(flg) + bytes(rgb) + bf.u8(0x11) + bf.u8(len(steps)) +
             bf.u8(len(balloons)) + bf.u8(trs_no) + bf.u8(trs_time) +
             bf.u16(snds) +         # 9/10: sound count (5.0) / trans flag
             bf.u16(0))             # 11: safety frame (none)
        for x, y, bln, scrl, *evt in steps:
            evt_no, evt_param, snd_no = (tuple(evt) + (0, 0, 0))[:3]
            b += (bf.s16(x) + bf.s16(y) + bf.u8(0) + bf.u8(bln) + bf.u8(0) +
                  bf.u8(scrl) + bf.u8(snd_no) + bf.u8(0) + bf.u8(evt_no) +
                  bf.u8(evt_param) + bytes(6))
        for x, y in balloons:
            b += bf.s16(x) + bf.s16(y)
        blocks.append((off, b))
        off += len(b)
    # 0: koma count; 2 URL table (after the blocks: u32 start of each URL and
    # the end of the last), 6 caption, 10 hot rect, 14 safety frame,
    # 18 transition info tables (none); 22: section table (u24 per koma)
    strs = [u.encode('ascii') for u in urls]
    head_len = off + 4 * (len(strs) + 1)
    table = b''.join(bf.u32(head_len + sum(map(len, strs[:i])))
                     for i in range(len(strs) + 1)) + b''.join(strs)
    out = bf.u16(len(komas)) + bf.u32(off if strs else 0) + bytes(16)
    out += b''.join(bf.u24(o) for o, _ in blocks)
    return out + b''.join(b for _, b in blocks) + (table if strs else b'')


def sections(*images):
    """k-file: [u32 length][data], sheets, balloons, then sounds (jpeg/BSKoma)."""
    return b''.join(bf.u32(len(i)) + i for i in images)


def cs_image(w, h, text):
    """Gray CS image (palette form) with a big number."""
    pixel = bf.raster(w, h, 64, text, 255)
    return csimage.cs_stream(w, h, gray=[[pixel(x, y) for x in range(w)]
                                         for y in range(h)])


def wav(samples=8, rate=8000):
    """A tiny silent WAV (8-bit mono PCM): common/BSMedia plays RIFF data."""
    fmt = (b'fmt ' + bf.u32(16) + bf.u16(1) + bf.u16(1) + bf.u32(rate) +
           bf.u32(rate) + bf.u16(1) + bf.u16(8))
    data = b'data' + bf.u32(samples) + bytes([128]) * samples
    return b'RIFF' + bf.u32(4 + len(fmt) + len(data)) + b'WAVE' + fmt + data


def build_koma(seg):
    w, h = CLIP
    koma0 = bf.png(w, h, (200, 40, 40), '1')
    balloon = bf.png(120, 48, (255, 255, 255), '1', fg=(0, 0, 0),
                     border=(0, 0, 0))
    koma1 = cs_image(w, h, '2')
    komas = [
        # koma 0: two steps, the first plays sound 1, the second shows
        # balloon 1 and opens URL 0 (event 7)
        (0, (200, 40, 40), 0, 0, [(0, 0, 0, 0, 0, 0, 1), (0, 0, 1, 0, 7, 0)],
         [(100, 24)]),
        # koma 1: one step, entered with transition 58 (push right, jpeg/BSKomaTrans),
        # vibrates (event 1)
        (0, (40, 90, 200), 58, 10, [(0, 0, 0, 0, 1, 0)], []),
    ]
    prog = prog_bin(komas, ['http://www.example.com/'])
    kfiles = [sections(koma0, balloon, wav()), sections(koma1)]
    total, biggest = bf.sizes([prog] + kfiles)
    face = bf.make_face(bf.ATR_KOMA | bf.ATR_CS, (5, 2), len(kfiles),
                        total, biggest, clip=CLIP)
    files = {bf.file_name('prog', seg): bf.obfuscate(prog)}
    for n, k in enumerate(kfiles):
        files[bf.file_name('k', seg, n)] = bf.obfuscate_chunks(k)
    return dict(face=bf.obfuscate_face(face), files=files,
                pages=len(kfiles), files_count=len(kfiles))


def segments():
    """[(title, build)] of the segments."""
    return [('コマ', build_koma), ('自由スクロール', rscrl.build),
            ('文庫', bunko.build)]


def main():
    os.makedirs(ASSETS, exist_ok=True)
    for old in glob.glob(os.path.join(ASSETS, '*.bin')):
        os.remove(old)
    out, table, index = {}, [], []
    for seg, (title, build) in enumerate(segments()):
        r = build(seg)
        out[bf.file_name('face', seg)] = r['face']
        out.update(r['files'])
        table.append((r['pages'], r['files_count']))
        index.append((seg, 0, 1, title))
    out['master.bin'] = bf.make_master((5, 2), table, guid=GUID,
                                       desc='サンプルブック',
                                       index=bf.index_table(index))
    for name, data in sorted(out.items()):
        assert len(data) < 1 << 20, name
        with open(os.path.join(ASSETS, name), 'wb') as f:
            f.write(data)
        print('%-20s %7d' % (name, len(data)))


if __name__ == '__main__':
    main()
