/*
 * Decodes a compressed still image from a byte array into an int output buffer. Every buffer and
 * decoder position lives in static fields, so only one image is decoded at a time.
 * csdecoder_core_create must run first to size the buffers for a maximum image.
 * csdecoder_core_open then checks the header, and csdecoder_core_decode re-reads it from byte 0,
 * reads the palette and the per-plane quantizers and Huffman tables, and decodes up to three
 * planes. For each plane, entropy-decoded coefficients go into ring buffers seven block columns
 * deep, and four resolution levels (one pixel per 8x8 block, then 2, 4 and 8 pixels per block
 * side) are rebuilt column by column, each level two columns behind the one below. Each finished
 * 8-pixel column goes to CsDecoderPixelformat.write_to_image_buffer, while palette images use only
 * the full-resolution level, rebuilt by pixel prediction.
 */
package jp.co.telteno.android.bsreader.cs;

/**
 * Holds no instance state, because every field is static. The create/open/decode/close sequence
 * therefore shares one set of buffers, and interleaved decodes would overwrite each other's
 * positions.
 */
final class CsDecoderCore {
    /**
     * Image size in pixels as read by ls10_header; the decode loop turns these into block counts
     * by rounding up to multiples of 8.
     */
    private static int image_width;
    private static int image_height;
    /**
     * Limits set by csdecoder_core_create, with width and height rounded up to a multiple of 8.
     * ls10_header rejects any image whose rounded size exceeds them, because the buffers were
     * sized from these values.
     */
    private static int alloc_image_width;
    private static int alloc_image_height;

    /**
     * Plane being decoded (0, 1 or 2). adc_calc uses it to choose the DC prediction for the
     * plane's first block: 0 for plane 0 and 1024 for the other planes.
     */
    private static int plane_no;

    // 解像度ごとの画素バッファ (1/8, 1/4, 1/2, 等倍)
    private static int[] plane_buf1;
    private static int[] plane_buf2;
    private static int[] plane_buf3;
    private static int[] plane_buf4;

    // 逆変換で横方向・縦方向に持ち越す値
    private static int[] horz_carry1;
    /**
     * vert_carryN is indexed by row * 2 and row * 2 + 1 and holds the horizontal and vertical
     * residuals of the last 2x2 group built in that row, so the next group to its right starts
     * from them. horz_carryN, indexed by sub-position, passes the same residuals down from the
     * group above. Rows are numbered from 1, hence the two extra entries.
     */
    private static int[] vert_carry1;
    private static int[] horz_carry2;
    private static int[] vert_carry2;
    private static int[] horz_carry3;
    private static int[] vert_carry3;

    /**
     * DC values already multiplied by quantization_value; level 1 adds them to adc_calc's
     * prediction. In palette mode this ring holds the first pixel residual of each block.
     */
    private static short[] dctemp; // DC
    /**
     * actemp1, actemp2 and actemp3 hold 3, 12 and 48 values per block for building levels 2, 3 and
     * 4. Together with the DC they account for all 64 values of a block.
     */
    private static short[] actemp1; // AC
    private static short[] actemp2; // AC
    private static short[] actemp3; // AC
    /**
     * Covers the whole plane rather than a ring. It is written only while decoding plane 0 and is
     * read back by decode_level4_column of each plane that uses it.
     */
    private static short[] block_modes; // ブロックごとの予測モード

    /**
     * Ring lengths equal block rows times ring_rows times the per-block count, so a pointer
     * reaches the end only at a column boundary.
     */
    private static int dc_ring_size;
    private static int ac1_ring_size;
    private static int ac2_ring_size;
    private static int ac3_ring_size;

    /**
     * Read cursors, each advanced by the level that consumes that ring. mode_read_pos indexes
     * block_modes straight through and is not touched by wrap_read_pos.
     */
    private static int dc_read_pos;
    private static int ac1_read_pos;
    private static int ac2_read_pos;
    private static int ac3_read_pos;
    private static int mode_read_pos;

    /**
     * Advanced by store_block and store_block_mode, and wrapped by wrap_write_pos after each block
     * column.
     */
    private static int dc_write_pos; // DCの書き込み位置
    private static int ac1_write_pos; // AC
    private static int ac2_write_pos; // AC
    private static int ac3_write_pos; // AC
    private static int mode_write_pos; // 予測モードの書き込み位置

    /**
     * Block grid of the image (pixel size rounded up to 8, divided by 8) and the smoothing
     * threshold for level 2. Level 3 uses the threshold doubled and level 4 uses it quadrupled.
     */
    private static int width_blocks;
    private static int height_blocks;
    private static int filter_threshold;

    /**
     * Columns each level has processed in the current plane, including padding columns past
     * width_blocks. Masking this count by the level's ring width gives the column's slot.
     */
    private static int decoded_columns1;
    private static int decoded_columns2;
    private static int decoded_columns3;
    private static int decoded_columns4;

    /**
     * Nonzero for palette images: one plane, 64 residuals per block, and pixel prediction at level
     * 4 instead of the transform levels.
     */
    static int low_res_alpha_flag;
    /**
     * Up to 256 entries of 8 bits each, read by read_palette. palette_size is also the modulus for
     * rebuilding palette indexes.
     */
    private static int[] palette;
    private static int palette_size;

    /**
     * Counts of upcoming DC values, and of upcoming whole blocks of AC values, that are zero
     * without reading any bits.
     */
    private static int dc_zero_run;
    private static int ac_zero_block_run;
    /**
     * Scratch block of up to 64 dequantized values, filled by decode_ac and split by store_block.
     */
    private static int[] coef_buf;
    /**
     * DC multiplier of the plane; it is set to 1 in palette mode.
     */
    private static int quantization_value;
    /**
     * AC multipliers indexed by (coefficient index + 1) >> 2. There are 17 entries because palette
     * blocks reach index 63, which gives entry 16.
     */
    private static int[] quantization_table;
    /**
     * Second half of a paired run symbol still to be returned, or -1 when the next call must read
     * a new code.
     */
    private static int pending_symbol;
    /**
     * mode_toggle says whether mode_symbol still holds an unused second block mode. run_table_no
     * picks Huffman table 6 or 7 for the next run symbol.
     */
    private static int mode_toggle;
    private static int mode_symbol;
    private static int run_table_no;
    /**
     * Block columns still to be entropy-decoded in this plane; once it reaches zero,
     * decode_column_blocks reads nothing.
     */
    private static int remaining_columns;

    /**
     * Eight lookup tables of 2^huff_table_max[i] entries each. Every entry packs the code length
     * in the high byte and the symbol in the low byte.
     */
    private static short[][] huffman_tables;
    /**
     * Work arrays for building one canonical Huffman table: the length of each symbol, how many
     * codes have each length from 1 to 12, where each length starts in the sorted list, and the
     * symbols ordered by length.
     */
    private static int[] code_lengths;
    private static int[] length_counts;
    private static int[] length_offsets;
    private static int[] sorted_symbols;

    /**
     * Bit window: unread bits sit left-aligned in device_buf and high counts them. Refills keep at
     * least 16 bits valid, so a 12-bit peek always finds data.
     */
    private static int device_buf;
    private static int high;
    /**
     * Bitstream, plus the index of the next byte to load into device_buf.
     */
    private static byte[] input_data;
    private static int data_buf_pos;

    /**
     * Symbol count per table. Table 0 holds block-mode pairs (9 = 3x3), tables 1, 3 and 5 hold run
     * lengths, table 2 holds run escapes, table 4 holds DC, and tables 6 and 7 hold paired AC run
     * symbols (36 = 6x6).
     */
    private static final int[] huffman_table_number = {9, 24, 32, 32, 32, 32, 36, 36};

    /**
     * Number of bits each lookup table is indexed by. It equals 12 minus the matching
     * huffman_table_shift, so a 12-bit peek shifted right gives the index.
     */
    private static final int[] huff_table_max = {9, 9, 12, 10, 12, 10, 10, 12};

    /**
     * Example: table 0 uses 9 bits, so its 12-bit peek is shifted right by 3.
     */
    private static final int[] huffman_table_shift = {3, 3, 0, 2, 0, 2, 2, 0};

    /**
     * group_no and group_no2 split a paired run symbol s (0..35) into s / 6 and s % 6; for s = 13
     * they give 2 and 1.
     */
    private static final int[] group_no = {
            0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2,
            3, 3, 3, 3, 3, 3, 4, 4, 4, 4, 4, 4, 5, 5, 5, 5, 5, 5
    };

    private static final int[] group_no2 = {
            0, 1, 2, 3, 4, 5, 0, 1, 2, 3, 4, 5, 0, 1, 2, 3, 4, 5,
            0, 1, 2, 3, 4, 5, 0, 1, 2, 3, 4, 5, 0, 1, 2, 3, 4, 5
    };

    /**
     * Magnitude coding shared by DC and AC. Category c reads ac_additional_bits_number[c] extra
     * bits, whose low bit is the sign and whose remaining bits are added to
     * ac_additional_values[c]. Category 8, for example, reads 4 bits for magnitudes 12..19, just
     * below category 9's base of 20.
     */
    private static final int[] ac_additional_bits_number = {0, 1, 1, 1, 1, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11};

    private static final int[] ac_additional_values =
            {0, 1, 2, 3, 4, 5, 6, 8, 12, 20, 36, 68, 132, 260, 516, 1028};

    /**
     * Step sizes selected by an index byte in input_huffman_table; the index must be below 16.
     */
    private static final int[] quantization_table_value =
            {1, 2, 3, 4, 5, 6, 8, 10, 12, 16, 20, 24, 32, 40, 48, 64};

    /**
     * Ring slot i of a block takes decoded AC coefficient zigzag_scan[i]. Slots 0-2 feed level 2,
     * slots 3-14 feed level 3 and slots 15-62 feed level 4.
     */
    private static final int[] zigzag_scan = {
            0, 1, 2, 3, 7, 11, 4, 8, 12, 6, 10, 14, 5, 9, 13, 15,
            31, 47, 18, 34, 50, 19, 35, 51, 20, 36, 52, 16, 32, 48, 17, 33, 49, 22, 38, 54, 21, 37, 53,
            29, 45, 61, 28, 44, 60, 23, 39, 55, 24, 40, 56, 30, 46, 62, 27, 43, 59, 26, 42, 58, 25, 41, 57
    };

    /**
     * Palette order for mode-0 blocks: raster pixel i takes decoded value zigzag_scan2[i].
     * zigzag_scan2b, used for mode 1, maps raster pixel i to decoded value x * 8 + y, so the
     * values arrive column by column; other modes use decoded order directly.
     */
    private static final int[] zigzag_scan2 = {
            0, 1, 14, 15, 16, 17, 21, 22, 3, 2, 13, 12, 18, 20, 23, 28,
            4, 7, 8, 11, 19, 24, 27, 29, 5, 6, 9, 10, 25, 26, 30, 31,
            54, 53, 49, 48, 47, 46, 33, 32, 60, 55, 52, 50, 44, 45, 34, 35,
            61, 59, 56, 51, 43, 40, 39, 36, 63, 62, 58, 57, 42, 41, 38, 37,
    };

    // CS用
    private static final int[] zigzag_scan2b = {
            0, 8, 16, 24, 32, 40, 48, 56, 1, 9, 17, 25, 33, 41, 49, 57,
            2, 10, 18, 26, 34, 42, 50, 58, 3, 11, 19, 27, 35, 43, 51, 59,
            4, 12, 20, 28, 36, 44, 52, 60, 5, 13, 21, 29, 37, 45, 53, 61,
            6, 14, 22, 30, 38, 46, 54, 62, 7, 15, 23, 31, 39, 47, 55, 63,
    };

    /**
     * signed_bit_buf and signed_bit_buf2 give s / 3 and s % 3 for a block-mode symbol s in 0..8.
     */
    private static final int[] signed_bit_buf = {0, 0, 0, 1, 1, 1, 2, 2, 2};

    private static final int[] signed_bit_buf2 = {0, 1, 2, 0, 1, 2, 0, 1, 2};

    /** 解析初期化状態。 */
    private static int init_phase = 0;

    /**
     * Ring widths of the four level buffers in pixels. They are powers of two so positions wrap
     * with a mask. Level 1 keeps 16 block columns, levels 2 and 3 keep 8 and 4, and level 4 keeps
     * 4. Every buffer also has two guard rows above and below, so the first image row starts at
     * offset 2 * width.
     */
    private static int plane_width1 = 16;
    private static int plane_width2 = 16;
    private static int plane_width3 = 16;
    private static int plane_width4 = 32;

    /** 係数を保持する段数 */
    private static int ring_rows = 7;

    /**
     * Sizes every buffer for images up to width x height rounded up to 8, so 100 becomes 104. It
     * must run before csdecoder_core_open, which otherwise reports no work memory, and a second
     * call frees and reallocates the buffers.
     */
    public static void csdecoder_core_create(int width, int height) {
        alloc_image_width = width + 7 & ~7;
        alloc_image_height = height + 7 & ~7;
        allocate_buffer(alloc_image_width, alloc_image_height);
    }

    /**
     * Drops all buffers; open then fails until create runs again.
     */
    public static void csdecoder_core_destroy() {
        release_buffer();
    }

    /**
     * Checks readiness and the header only. It needs buffers from create and at least 16 bytes,
     * which is the fixed part of the header. Width, height and the palette flag are left in static
     * fields, so csdecoder_core_get_width and csdecoder_core_get_height already work before
     * decode.
     */
    public static int csdecoder_core_open(byte[] inputData, int code_size) {
        int res;
        if (init_phase == 0) {
            res = CsDecoder.CSDEC_STATUS_NO_WORKMEMORY;
        } else if (code_size < 16) {
            res = CsDecoder.CSDEC_STATUS_BAD_ARGUMENT;
        } else {
            setInputData(inputData);
            data_buf_init();
            res = ls10_header();
        }
        return res;
    }

    /**
     * Detaches the input array; decode needs the array set by open.
     */
    public static void csdecoder_core_close() {
        unsetInputData();
    }

    /**
     * Decodes the attached image into output_addr, restarting the bit reader at byte 0 so the call
     * may follow open. It returns the header status on failure, and the plane loop itself reports
     * no errors.
     */
    public static int csdecoder_core_decode(int[] output_addr, int stride, int cct, int format) {
        data_buf_init();
        int res = ls10_header();
        if (res == CsDecoder.CSDEC_STATUS_SUCCESS) {
            read_palette();
            // Palette images have a single plane, so the colour layout is forced to CSDEC_CCT_400
            // and only plane 0 is decoded.
            if (low_res_alpha_flag != 0) {
                cct = CsDecoder.CSDEC_CCT_400;
            }
            // Image size in 8x8 blocks, rounded up; a width of 21 gives 3 block columns.
            int block_columns = csdecoder_core_get_width() + 7 >> 3;
            int block_rows = csdecoder_core_get_height() + 7 >> 3;
            int threshold = 0;
            for (int i = 0; i < 3; i++) {
                plane_no = i;
                if (cct != CsDecoder.CSDEC_CCT_400 || i == 0) {
                    // Tables and threshold are read only for planes 0 and 1. Plane 2 keeps plane
                    // 1's tables, quantizers and threshold, which stay in the static fields and
                    // the local variable.
                    if (i == 0 || i == 1) {
                        threshold = input_huffman_table(i);
                    }
                    // Entropy state restarts for each plane, then the ring sizes are set for the
                    // same block grid.
                    wcs_buf_clear(i, block_columns);
                    set_block_size(block_columns, block_rows, threshold);
                    decode_plane(i, output_addr, stride, cct, format);
                }
            }
            return CsDecoder.CSDEC_STATUS_SUCCESS;
        }
        return res;
    }

    public static int csdecoder_core_get_width() {
        return image_width;
    }

    public static int csdecoder_core_get_height() {
        return image_height;
    }

    /*
     * バッファ確保
     */
    private static void allocate_buffer(int width, int height) {
        // Existing buffers are freed first. Each pixel ring is as tall as the rows at its scale
        // plus 4, which gives two guard rows above and two below.
        if (init_phase == 1) {
            release_buffer();
        }
        plane_buf1 = new int[((height >> 3) + 4) * plane_width1];
        plane_buf2 = new int[((height >> 2) + 4) * plane_width2];
        plane_buf3 = new int[((height >> 1) + 4) * plane_width3];
        plane_buf4 = new int[(height + 4) * plane_width4];
        // Horizontal carries need two values for each of the 1, 2 or 4 sub-positions across a
        // column. Vertical carries need two per row plus two, because rows are numbered from 1.
        horz_carry1 = new int[2];
        vert_carry1 = new int[(height >> 3) * 2 + 2];
        horz_carry2 = new int[4];
        vert_carry2 = new int[(height >> 2) * 2 + 2];
        horz_carry3 = new int[8];
        vert_carry3 = new int[(height >> 1) * 2 + 2];
        // Coefficient rings hold ring_rows block columns at 1, 3, 12 and 48 values per block.
        dctemp = new short[ring_rows * (height >> 3)];
        actemp1 = new short[ring_rows * (height >> 3) * 3];
        actemp2 = new short[ring_rows * (height >> 3) * 12];
        actemp3 = new short[ring_rows * (height >> 3) * 48];
        // Modes cover the whole block grid because later planes read them back after plane 0 has
        // finished.
        block_modes = new short[(width >> 3) * (height >> 3)];
        huffman_tables = new short[8][];
        for (int i = 0; i < 8; i++) {
            huffman_tables[i] = new short[1 << huff_table_max[i]];
        }
        coef_buf = new int[64];
        quantization_table = new int[17];
        code_lengths = new int[36];
        length_counts = new int[13];
        length_offsets = new int[13];
        sorted_symbols = new int[36];
        palette = new int[256];
        init_phase = 1;
    }

    /**
     * 解放。
     * */
    private static void release_buffer() {
        // Does nothing when no buffers are allocated.
        if (init_phase != 0) {
            plane_buf1 = null;
            plane_buf2 = null;
            plane_buf3 = null;
            plane_buf4 = null;
            horz_carry1 = null;
            vert_carry1 = null;
            horz_carry2 = null;
            vert_carry2 = null;
            horz_carry3 = null;
            vert_carry3 = null;
            dctemp = null;
            actemp1 = null;
            actemp2 = null;
            actemp3 = null;
            block_modes = null;
            for (int i = 0; i < 8; i++) {
                huffman_tables[i] = null;
            }
            huffman_tables = null;
            coef_buf = null;
            quantization_table = null;
            code_lengths = null;
            length_counts = null;
            length_offsets = null;
            sorted_symbols = null;
            palette = null;
            init_phase = 0;
        }
    }

    /**
     * Called per plane by wcs_buf_clear, so the first block column is written at the start of each
     * ring and of block_modes.
     */
    private static void reset_write_pos() {
        dc_write_pos = 0;
        ac1_write_pos = 0;
        ac2_write_pos = 0;
        ac3_write_pos = 0;
        mode_write_pos = 0;
    }

    /**
     * Called per plane by decode_plane. Together with reset_write_pos it lines up readers and
     * writers on the same ring slots.
     */
    private static void reset_read_pos() {
        dc_read_pos = 0;
        ac1_read_pos = 0;
        ac2_read_pos = 0;
        ac3_read_pos = 0;
        mode_read_pos = 0;
        decoded_columns1 = 0;
        decoded_columns2 = 0;
        decoded_columns3 = 0;
        decoded_columns4 = 0;
    }

    /*
     * 1ブロック分の係数を解像度ごとのバッファへ振り分ける
     */
    private static void store_block(int dc, int[] coefs, int scan_mode) {
        // Transform mode: the DC comes from decode_dc and coefs holds 63 AC values, which
        // zigzag_scan spreads over the three level rings.
        if (low_res_alpha_flag == 0) {
            dctemp[dc_write_pos++] = (short) dc;
            for (int i = 0; i < 3; i++) {
                actemp1[ac1_write_pos++] = (short) coefs[zigzag_scan[i]];
            }
            for (int i = 3; i < 15; i++) {
                actemp2[ac2_write_pos++] = (short) coefs[zigzag_scan[i]];
            }
            for (int i = 15; i < 63; i++) {
                actemp3[ac3_write_pos++] = (short) coefs[zigzag_scan[i]];
            }
            return;
        }
        // Palette mode: coefs holds all 64 residuals, and the block mode picks the order in which
        // next_residual will see them.
        if (scan_mode == 0) {
            dctemp[dc_write_pos++] = (short) coefs[0];
            for (int i = 1; i < 4; i++) {
                actemp1[ac1_write_pos++] = (short) coefs[zigzag_scan2[i]];
            }
            for (int i = 4; i < 16; i++) {
                actemp2[ac2_write_pos++] = (short) coefs[zigzag_scan2[i]];
            }
            for (int i = 16; i < 64; i++) {
                actemp3[ac3_write_pos++] = (short) coefs[zigzag_scan2[i]];
            }
            return;
        }
        if (scan_mode == 1) {
            dctemp[dc_write_pos++] = (short) coefs[0];
            for (int i = 1; i < 4; i++) {
                actemp1[ac1_write_pos++] = (short) coefs[zigzag_scan2b[i]];
            }
            for (int i = 4; i < 16; i++) {
                actemp2[ac2_write_pos++] = (short) coefs[zigzag_scan2b[i]];
            }
            for (int i = 16; i < 64; i++) {
                actemp3[ac3_write_pos++] = (short) coefs[zigzag_scan2b[i]];
            }
            return;
        }
        dctemp[dc_write_pos++] = (short) coefs[0];
        for (int i = 1; i < 4; i++) {
            actemp1[ac1_write_pos++] = (short) coefs[i];
        }
        for (int i = 4; i < 16; i++) {
            actemp2[ac2_write_pos++] = (short) coefs[i];
        }
        for (int i = 16; i < 64; i++) {
            actemp3[ac3_write_pos++] = (short) coefs[i];
        }
    }

    /**
     * One entry per block, in decoding order: down each column, then left to right.
     */
    private static void store_block_mode(int mode) {
        block_modes[mode_write_pos++] = (short) mode;
    }

    /**
     * Reached through set_block_size once the block grid is known. Each ring holds ring_rows block
     * columns, so 10 block rows give a DC ring of 70 and an AC3 ring of 3360.
     */
    private static void calc_ring_sizes() {
        dc_ring_size = height_blocks * ring_rows;
        ac1_ring_size = height_blocks * ring_rows * 3;
        ac2_ring_size = height_blocks * ring_rows * 12;
        ac3_ring_size = height_blocks * ring_rows * 48;
    }

    /**
     * Each block column adds a fixed number of entries to every ring, so a write pointer reaches
     * its ring size only at a column boundary and a plain reset is enough.
     */
    private static void wrap_write_pos() {
        if (dc_write_pos >= dc_ring_size) {
            dc_write_pos = 0;
        }
        if (ac1_write_pos >= ac1_ring_size) {
            ac1_write_pos = 0;
        }
        if (ac2_write_pos >= ac2_ring_size) {
            ac2_write_pos = 0;
        }
        if (ac3_write_pos >= ac3_ring_size) {
            ac3_write_pos = 0;
        }
    }

    /**
     * Called at the start of each main-loop column. The pre-roll in decode_plane reads at most
     * ring_rows columns, so no read runs past a ring's end before the first wrap.
     */
    private static void wrap_read_pos() {
        if (dc_read_pos >= dc_ring_size) {
            dc_read_pos = 0;
        }
        if (ac1_read_pos >= ac1_ring_size) {
            ac1_read_pos = 0;
        }
        if (ac2_read_pos >= ac2_ring_size) {
            ac2_read_pos = 0;
        }
        if (ac3_read_pos >= ac3_ring_size) {
            ac3_read_pos = 0;
        }
    }

    /**
     * Stores the plane's block grid and threshold, then recomputes the ring sizes from them.
     */
    private static void set_block_size(int columns, int rows, int threshold) {
        width_blocks = columns;
        height_blocks = rows;
        filter_threshold = threshold;
        calc_ring_sizes();
    }

    /**
     * Clears indexes up to 2 * rows + 1 at each level, with rows being block rows times 1, 2 and
     * 4, so the leftmost 2x2 groups start from zero carries.
     */
    private static void clear_vert_carry() {
        int count = height_blocks * 2 + 2;
        for (int i = 0; i < count; i++) {
            vert_carry1[i] = 0;
        }
        count = height_blocks * 2 * 2 + 2;
        for (int i = 0; i < count; i++) {
            vert_carry2[i] = 0;
        }
        count = height_blocks * 4 * 2 + 2;
        for (int i = 0; i < count; i++) {
            vert_carry3[i] = 0;
        }
    }

    /**
     * Cleared before each column at that level, so the topmost groups start from zero carries from
     * above; the two functions below do the same for the wider levels.
     */
    private static void clear_horz_carry1() {
        for (int i = 0; i < 2; i++) {
            horz_carry1[i] = 0;
        }
    }

    private static void clear_horz_carry2() {
        for (int i = 0; i < 4; i++) {
            horz_carry2[i] = 0;
        }
    }

    private static void clear_horz_carry3() {
        for (int i = 0; i < 8; i++) {
            horz_carry3[i] = 0;
        }
    }

    /*
     * DCの予測値 (上と左の画素から)
     */
    private static int adc_calc(int column, int row, int pos) {
        // The left neighbour stays in the same row and wraps within the ring: with width 16, pos
        // 32 (slot 0 of row 2) gives left 47, which is slot 15.
        int mask = plane_width1 - 1;
        int left = (pos - 1 & mask) + (~mask & pos);
        // With both neighbours, the prediction is their rounded average, so 10 and 13 give 12.
        // With one neighbour, that value is used. With neither (the plane's first block) it is 0
        // for plane 0 and 1024 otherwise.
        return column != 0 && row != 0 ? plane_buf1[pos - plane_width1] + plane_buf1[left] + 1 >> 1
                : row != 0 ? plane_buf1[pos - plane_width1] : column != 0 ? plane_buf1[left] : plane_no == 0 ? 0 : 1024;
    }

    /**
     * The pre-roll decodes 7 coefficient and level-1 columns, then 5, 3 and 1 columns of levels 2,
     * 3 and 4, so each level stays two columns behind the one below. inverse_transform reads low
     * pixels up to two slots to the right, and a column is smoothed only once the next column
     * exists.
     */
    private static void decode_plane(int plane, int[] output_addr, int stride, int cct, int format) {
        reset_read_pos();
        clear_vert_carry();
        for (int i = 0; i < 7; i++) {
            decode_column_blocks(plane, height_blocks);
            decode_level1_column();
        }
        // Level 1 has no left-padding step of its own, so its wrapped left slots are filled here.
        // The next call seeds level 2's left neighbour of slot 0 from level 1 before level 2
        // column 0 is built.
        extend_left(plane_width1, plane_buf1, 1);
        extend_left_from_low(plane_width2, plane_buf2, plane_width1, plane_buf1, 2);
        for (int i = 0; i < 5; i++) {
            decode_level2_column();
        }
        // Repeated because level 2 column 0 was smoothed after its first left copy, and the
        // padding must match the smoothed values.
        extend_left(plane_width2, plane_buf2, 2);
        extend_left_from_low(plane_width3, plane_buf3, plane_width2, plane_buf2, 4);
        for (int i = 0; i < 3; i++) {
            decode_level3_column();
        }
        // Same refresh for level 3, whose column 0 was also smoothed after its first copy.
        extend_left(plane_width3, plane_buf3, 4);
        extend_left_from_low(plane_width4, plane_buf4, plane_width3, plane_buf3, 8);
        // For planes 1 and 2 under CSDEC_CCT_411, level 4 is interpolated from level 3; the AC3
        // coefficients are still read but left unused.
        if (cct == CsDecoder.CSDEC_CCT_411 && plane != 0) {
            upscale_level4_column();
        } else {
            decode_level4_column();
        }
        // Also covers the interpolated path, which has no left-padding step of its own.
        extend_left(plane_width4, plane_buf4, 8);
        int remaining_width = csdecoder_core_get_width();
        int height = csdecoder_core_get_height();
        // Each pass moves every level forward one column and emits level 4 column `column`, which
        // has just been smoothed. Calls to decode_column_blocks past the last column read nothing,
        // and columns past width_blocks repeat the last real column.
        for (int column = 0; column < width_blocks; column++) {
            wrap_read_pos();
            decode_column_blocks(plane, height_blocks);
            decode_level1_column();
            decode_level2_column();
            decode_level3_column();
            if (cct == CsDecoder.CSDEC_CCT_411 && plane != 0) {
                upscale_level4_column();
            } else {
                decode_level4_column();
            }
            int width;
            // Only the last column can be narrower: a width of 21 gives 8, 8 and 5.
            if (remaining_width >= 8) {
                width = 8;
            } else {
                width = remaining_width;
            }
            remaining_width -= width;
            // The last argument is the column's slot in the four-column level 4 ring; column 5
            // starts at 40 & 31 = 8.
            int x = column << 3;
            CsDecoderPixelformat.write_to_image_buffer(cct, format, plane, output_addr, stride, x,
                    width, height, plane_buf4, plane_width4, column << 3 & plane_width4 - 1);
        }
    }

    /*
     * 先頭列を左側(リングの末尾2列)へ複製
     */
    private static void extend_left(int width, int[] buf, int scale) {
        // The slots to the left of slot 0 are width - 1 and width - 2. Copying column 0 into both,
        // for every row including the guard rows, makes the left edge repeat.
        int mask = width - 1;
        int src = 0;
        int last = mask & ~0;
        int second_last = mask & ~1;
        for (int row = 0; row < height_blocks * scale + 4; row++) {
            buf[last] = buf[src];
            buf[second_last] = buf[src];
            src += width;
            last += width;
            second_last += width;
        }
    }

    private static void extend_left_from_low(int width, int[] buf, int low_width, int[] low_buf, int scale) {
        // Seeds only the last ring slot, the left neighbour of slot 0, from low column 0. Rows 0
        // and 1 take low row 1, and each later pair takes the next low row, so image rows 2 and 3
        // take low row 2, the first image row.
        int src = low_width;
        int dst = width - 1;
        int rows = height_blocks * scale + 4;
        for (int row = 0; row < rows; row++) {
            buf[dst] = low_buf[src];
            dst += width;
            if ((row & 1) != 0) {
                src += low_width;
            }
        }
    }

    private static void copy_top_from_low(int width, int[] buf, int low_width, int[] low_buf, int count, int column,
            int low_column) {
        // Fills guard row 1 above the column to be built by doubling each pixel of the low level's
        // first image row. This lets inverse_transform's reads from the row above find values;
        // extend_top_bottom later overwrites the row.
        int x = column & width - 1;
        int low_x = low_column & low_width - 1;
        for (int i = 0; i < count; i++) {
            buf[width + i + x] = low_buf[low_width * 2 + (i >> 1) + low_x];
        }
    }

    private static void fill_column_from_left(int width, int[] buf, int count, int column) {
        // Used for slots past the image width: each of the count slots, in every row including the
        // guard rows, copies the single slot to its left, so the padding repeats the last real
        // column.
        int mask = width - 1;
        int pos = column & mask;
        int left = (pos - 1 & mask) + (~mask & pos);
        for (int row = 0; row < height_blocks * count + 4; row++) {
            for (int i = 0; i < count; i++) {
                buf[pos + i] = buf[left];
            }
            pos += width;
            left += width;
        }
    }

    /*
     * 上下2行ずつを端の行で埋める
     */
    private static void extend_top_bottom(int width, int[] buf, int count, int column) {
        // Rows 0 and 1 copy the first image row (row 2), and the two rows after the last image row
        // copy that row, for count slots starting at the column.
        int mask = width - 1;
        int top = (column & mask) + width * 2;
        int rows = height_blocks * count;
        for (int i = 0; i < count; i++) {
            buf[top - width + i] = buf[top + i];
            buf[top - (width << 1) + i] = buf[top + i];
            buf[rows * width + top + i] = buf[(rows - 1) * width + top + i];
            buf[(rows + 1) * width + top + i] = buf[(rows - 1) * width + top + i];
        }
    }

    private static void decode_level1_column() {
        // Transform mode only; in palette mode levels 1 to 3 stay untouched.
        if (low_res_alpha_flag == 0) {
            if (decoded_columns1 < width_blocks) {
                int pos = (decoded_columns1 & plane_width1 - 1) + plane_width1 * 2;
                int rows = height_blocks;
                for (int row = 0; row < rows; row++) {
                    // Each block's level 1 value is its DC plus the prediction from already
                    // rebuilt neighbours above and to the left, working down the column.
                    plane_buf1[pos] = dctemp[dc_read_pos++] + adc_calc(decoded_columns1, row, pos);
                    pos += plane_width1;
                }
                // Guard rows are refreshed at once, so the next level's reads past the top and
                // bottom edges see repeated values.
                extend_top_bottom(plane_width1, plane_buf1, 1, decoded_columns1);
            } else {
                fill_column_from_left(plane_width1, plane_buf1, 1, decoded_columns1);
            }
            decoded_columns1++;
        }
    }

    private static void decode_level2_column() {
        if (low_res_alpha_flag == 0) {
            if (decoded_columns2 < width_blocks) {
                clear_horz_carry1();
                copy_top_from_low(plane_width2, plane_buf2, plane_width1, plane_buf1, 2, decoded_columns2 << 1,
                        decoded_columns2);
                // Each low pixel plus three coefficients builds a 2x2 group; low_pos steps one low
                // row while pos steps two high rows.
                int low_pos = (decoded_columns2 & plane_width1 - 1) + plane_width1 * 2;
                int pos = (decoded_columns2 << 1 & plane_width2 - 1) + plane_width2 * 2;
                for (int row = height_blocks; row != 0; row--) {
                    inverse_transform(actemp1, ac1_read_pos, plane_buf1, horz_carry1, vert_carry1, 0, row, plane_width1,
                            plane_buf2, plane_width2, low_pos, pos, 1);
                    ac1_read_pos += 3;
                    low_pos += plane_width1;
                    pos += plane_width2 << 1;
                }
                extend_top_bottom(plane_width2, plane_buf2, 2, decoded_columns2 << 1);
            } else {
                fill_column_from_left(plane_width2, plane_buf2, 2, decoded_columns2 << 1);
            }
            // Column 0's left padding is filled now, so that smoothing column 0 on the next call
            // reads the repeated edge.
            if (decoded_columns2 == 0) {
                extend_left(plane_width2, plane_buf2, 2);
            }
            // Smoothing runs one column behind because each pixel reads its right neighbours.
            // Guard rows are then refreshed, and once the last real column is smoothed, the
            // padding column filled before smoothing is copied again.
            if (decoded_columns2 != 0 && decoded_columns2 <= width_blocks) {
                smooth_columns(decoded_columns2 - 1 << 1, 2, height_blocks << 1, plane_buf2, plane_width2,
                        filter_threshold);
                extend_top_bottom(plane_width2, plane_buf2, 2, decoded_columns2 - 1 << 1);
                if (decoded_columns2 == width_blocks) {
                    fill_column_from_left(plane_width2, plane_buf2, 2, decoded_columns2 << 1);
                }
            }
            decoded_columns2++;
        }
    }

    /**
     * Same steps as decode_level2_column one level up: two 2x2 groups per low row (sub-positions 0
     * and 1) and the threshold doubled.
     */
    private static void decode_level3_column() {
        if (low_res_alpha_flag == 0) {
            if (decoded_columns3 < width_blocks) {
                clear_horz_carry2();
                copy_top_from_low(plane_width3, plane_buf3, plane_width2, plane_buf2, 4, decoded_columns3 << 2,
                        decoded_columns3 << 1);
                int low_pos = (decoded_columns3 << 1 & plane_width2 - 1) + plane_width2 * 2;
                int pos = (decoded_columns3 << 2 & plane_width3 - 1) + plane_width3 * 2;
                for (int row = height_blocks << 1; row != 0; row--) {
                    inverse_transform(actemp2, ac2_read_pos + 0, plane_buf2, horz_carry2, vert_carry2, 0, row,
                            plane_width2, plane_buf3, plane_width3, low_pos + 0, pos + 0, 1);
                    inverse_transform(actemp2, ac2_read_pos + 3, plane_buf2, horz_carry2, vert_carry2, 1, row,
                            plane_width2, plane_buf3, plane_width3, low_pos + 1, pos + 2, 1);
                    // Six coefficients per low row, three for each of the two groups.
                    ac2_read_pos += 6;
                    low_pos = plane_width2 + low_pos;
                    pos = (plane_width3 << 1) + pos;
                }
                extend_top_bottom(plane_width3, plane_buf3, 4, decoded_columns3 << 2);
            } else {
                fill_column_from_left(plane_width3, plane_buf3, 4, decoded_columns3 << 2);
            }
            if (decoded_columns3 == 0) {
                extend_left(plane_width3, plane_buf3, 4);
            }
            if (decoded_columns3 != 0 && decoded_columns3 <= width_blocks) {
                smooth_columns(decoded_columns3 - 1 << 2, 4, height_blocks << 2, plane_buf3, plane_width3,
                        filter_threshold << 1);
                extend_top_bottom(plane_width3, plane_buf3, 4, decoded_columns3 - 1 << 2);
                if (decoded_columns3 == width_blocks) {
                    fill_column_from_left(plane_width3, plane_buf3, 4, decoded_columns3 << 2);
                }
            }
            decoded_columns3++;
        }
    }

    private static void decode_level4_column() {
        // Unlike levels 1 to 3, level 4 runs in palette mode too. decode_palette_column takes the
        // place of inverse_transform there, and apply_palette takes the place of smoothing.
        if (decoded_columns4 >= width_blocks) {
            fill_column_from_left(plane_width4, plane_buf4, 8, decoded_columns4 << 3);
        } else {
            clear_horz_carry3();
            copy_top_from_low(plane_width4, plane_buf4, plane_width3, plane_buf3, 8, decoded_columns4 << 3,
                    decoded_columns4 << 2);
            int low_pos = (decoded_columns4 << 2 & plane_width3 - 1) + plane_width3 * 2;
            int pos = (decoded_columns4 << 3 & plane_width4 - 1) + plane_width4 * 2;
            if (low_res_alpha_flag == 0) {
                // One mode per block is read whenever the row counter is a multiple of 4, which
                // happens on the first pass because the counter starts at 4 * height_blocks. Each
                // block spans 4 rows of four 2x2 groups.
                short mode = 1;
                for (int row = height_blocks << 2; row != 0; row--) {
                    if ((row & 3) == 0) {
                        mode = block_modes[mode_read_pos++];
                    }
                    inverse_transform(actemp3, ac3_read_pos + 0, plane_buf3, horz_carry3, vert_carry3, 0, row,
                            plane_width3, plane_buf4, plane_width4, low_pos + 0, pos + 0, mode);
                    inverse_transform(actemp3, ac3_read_pos + 3, plane_buf3, horz_carry3, vert_carry3, 1, row,
                            plane_width3, plane_buf4, plane_width4, low_pos + 1, pos + 2, mode);
                    inverse_transform(actemp3, ac3_read_pos + 6, plane_buf3, horz_carry3, vert_carry3, 2, row,
                            plane_width3, plane_buf4, plane_width4, low_pos + 2, pos + 4, mode);
                    inverse_transform(actemp3, ac3_read_pos + 9, plane_buf3, horz_carry3, vert_carry3, 3, row,
                            plane_width3, plane_buf4, plane_width4, low_pos + 3, pos + 6, mode);
                    // Twelve coefficients per row, three for each of the four groups.
                    ac3_read_pos += 12;
                    low_pos = plane_width3 + low_pos;
                    pos = (plane_width4 << 1) + pos;
                }
            } else {
                decode_palette_column(pos);
            }
            extend_top_bottom(plane_width4, plane_buf4, 8, decoded_columns4 << 3);
        }
        if (decoded_columns4 == 0) {
            extend_left(plane_width4, plane_buf4, 8);
        }
        if (decoded_columns4 != 0 && decoded_columns4 <= width_blocks) {
            if (low_res_alpha_flag == 0) {
                smooth_columns(decoded_columns4 - 1 << 3, 8, height_blocks << 3, plane_buf4, plane_width4,
                        filter_threshold << 2);
            } else {
                apply_palette(decoded_columns4 - 1 << 3, 8, height_blocks << 3, plane_buf4, plane_width4);
            }
            extend_top_bottom(plane_width4, plane_buf4, 8, decoded_columns4 - 1 << 3);
            if (decoded_columns4 == width_blocks) {
                fill_column_from_left(plane_width4, plane_buf4, 8, decoded_columns4 << 3);
            }
        }
        decoded_columns4++;
    }

    /*
     * パレット画像: 予測値 + 差分 (パレット数で折り返し)
     */
    private static void decode_palette_column(int pos) {
        // Walks each block's 64 pixels in raster order, and next_residual hands out residuals in
        // that same order. The sum is brought into 0..palette_size-1 by one wrap each way:
        // palette_size 4, prediction 3 and residual 2 give 5, then 1.
        int dst = pos;
        for (int row = 0; row < height_blocks; row++) {
            short mode = block_modes[mode_read_pos++];
            int index = 0;
            for (int y = 0; y < 8; y++) {
                for (int x = 0; x < 8; x++) {
                    int no_left = 0;
                    // Only the image's first pixel column and first pixel row lack a neighbour;
                    // elsewhere predictions cross block and column borders through the ring.
                    if (decoded_columns4 == 0 && x == 0) {
                        no_left = 1;
                    }
                    int no_top = 0;
                    if (row == 0 && y == 0) {
                        no_top = 1;
                    }
                    int value = predict_pixel(plane_buf4, dst + x, plane_width4, no_left, no_top, mode);
                    value += next_residual(index);
                    if (value >= palette_size) {
                        value -= palette_size;
                    }
                    if (value < 0) {
                        value += palette_size;
                    }
                    plane_buf4[dst + x] = value;
                    index++;
                }
                dst += plane_width4;
            }
        }
    }

    private static int predict_pixel(int[] buf, int pos, int width, int no_left, int no_top, int mode) {
        // With no neighbour the prediction is 0, and with one it is that neighbour. Mode 1 takes
        // the pixel above and mode 2 the left one, while other modes choose among above, left and
        // their average, judged against the upper-left pixel.
        int mask = width - 1;
        int left = (~mask & pos) + (pos - 1 & mask);
        int value;
        if (no_left != 0 && no_top != 0) {
            value = 0;
        } else if (no_left != 0) {
            value = buf[pos - width];
        } else if (no_top != 0) {
            value = buf[left];
        } else {
            value = buf[pos - width];
            if (mode != 1) {
                int left_value = buf[left];
                if (mode == 2) {
                    value = left_value;
                } else {
                    int upper_left = buf[left - width];
                    int average = value + left_value + 1 >> 1;
                    int diff_left = upper_left - left_value;
                    if (diff_left < 0) {
                        diff_left = -diff_left;
                    }
                    int diff_up = upper_left - value;
                    if (diff_up < 0) {
                        diff_up = -diff_up;
                    }
                    int diff_average = average - upper_left;
                    if (diff_average < 0) {
                        diff_average = -diff_average;
                    }
                    // The average wins only when upper-left differs from both up and left more
                    // than from the average. Otherwise the value is taken from the side whose
                    // neighbour differs more from upper-left. Example: up 10, left 20, upper-left
                    // 10 give average 15 and distances 0 (up), 10 (left) and 5 (average), so left
                    // (20) is chosen.
                    value = diff_up > diff_average && diff_left > diff_average ? average
                            : diff_up < diff_left ? left_value : value;
                }
            }
        }
        return value;
    }

    private static int next_residual(int index) {
        short value;
        // Index 0 comes from the DC ring, 1-3 from AC1, 4-15 from AC2 and 16-63 from AC3,
        // mirroring how store_block split the palette block.
        if (index >= 16) {
            value = actemp3[ac3_read_pos];
            ac3_read_pos++;
        } else if (index >= 4) {
            value = actemp2[ac2_read_pos];
            ac2_read_pos++;
        } else if (index >= 1) {
            value = actemp1[ac1_read_pos];
            ac1_read_pos++;
        } else {
            value = dctemp[dc_read_pos];
            dc_read_pos++;
        }
        return value;
    }

    /*
     * 係数を使わず1/2解像度から補間して等倍を作る
     */
    private static void upscale_level4_column() {
        // Each level 3 pixel becomes a 2x2 group: centre plus or minus a rounded eighth of the
        // left-right and up-down differences. Example: centre 100, left 116, right 100, equal up
        // and down give dx = 2 and dy = 0, so both rows are 102, 98.
        int low_pos = (decoded_columns4 << 2 & plane_width3 - 1) + plane_width3 * 2;
        int pos = (decoded_columns4 << 3 & plane_width4 - 1) + plane_width4 * 2;
        int rows = height_blocks << 2;
        int mask = plane_width3 - 1;
        for (int row = 0; row < rows; row++) {
            for (int x = 0; x < 4; x++) {
                int center = (low_pos + x & mask) + (~mask & low_pos);
                int right = (low_pos + x + 1 & mask) + (~mask & low_pos);
                int left = (low_pos + x - 1 & mask) + (~mask & low_pos);
                int value = plane_buf3[center];
                int dx = plane_buf3[left] - plane_buf3[right] + 4 >> 3;
                int dy = plane_buf3[center - plane_width3] - plane_buf3[plane_width3 + center] + 4 >> 3;
                plane_buf4[(x << 1) + pos] = value + dx + dy;
                plane_buf4[pos + 1 + (x << 1)] = value - dx + dy;
                plane_buf4[plane_width4 + pos + (x << 1)] = value + dx - dy;
                plane_buf4[pos + 1 + plane_width4 + (x << 1)] = value - dx - dy;
            }
            low_pos += plane_width3;
            pos += plane_width4 * 2;
        }
        // Counts the column itself; this path applies no guard rows and no smoothing.
        decoded_columns4++;
    }

    /**
     * Limits value to [-m, m], where m is the smaller of |a| and |b|. With a = -5 and b = 8, value
     * 9 gives 5, value -9 gives -5, and value 3 stays.
     */
    private static int clamp_magnitude(int a, int b, int value) {
        if (a < 0) {
            a = -a;
        }
        if (b < 0) {
            b = -b;
        }
        if (a > b) {
            a = b;
        }
        return a < value ? a : a < -value ? -a : value;
    }

    /*
     * 低解像度の1画素と係数3つから2x2画素を復元する
     */
    private static void inverse_transform(short[] coefs, int coef_pos, int[] low_buf, int[] horz_carry, int[] vert_carry,
            int sub, int row, int low_width, int[] buf, int width, int low_pos, int pos, int mode) {
        // Works in 16x fixed point: centre is the low pixel times 16, and the final add of 8 with
        // >> 4 rounds back. Predictions take the low pixels one and two steps either side, scaled
        // by 13/64, plus a quarter of the difference between the two carried residuals.
        int center = low_buf[low_pos] << 4;
        int grad_v = (low_buf[(low_width << 1) + low_pos] - low_buf[low_pos - (low_width << 1)]) * 3;
        int pred_v = (grad_v + (low_buf[low_pos - low_width] - low_buf[low_pos + low_width] << 4)) * 13 + 32 >> 6;
        int coef_v = (vert_carry[(row << 1) + 1] - horz_carry[(sub << 1) + 1] + 2 >> 2) + pred_v;
        // Mode 1 keeps the prediction within the distance from centre to the nearer neighbour,
        // mode 2 drops it, and mode 0 leaves it unclamped. Levels 2 and 3 always pass mode 1.
        if (mode != 0) {
            coef_v = clamp_magnitude((low_buf[low_pos - low_width] << 4) - center,
                    (low_buf[low_pos + low_width] << 4) - center, coef_v);
            if (mode == 2) {
                coef_v = 0;
            }
        }
        int value_v = coef_v + coefs[coef_pos + 1];
        // The residual beyond the prediction is stored both for the group below (horz_carry) and
        // for the group to the right (vert_carry).
        horz_carry[(sub << 1) + 1] = value_v - pred_v;
        pred_v = value_v - pred_v;
        vert_carry[(row << 1) + 1] = pred_v;
        // Horizontal neighbours wrap within the low ring row, as in adc_calc.
        int mask = low_width - 1;
        int base = low_pos & ~mask;
        int left1 = (low_pos - 1 & mask) + base;
        int left2 = (low_pos - 2 & mask) + base;
        int right1 = (low_pos + 1 & mask) + base;
        int right2 = (mask & low_pos + 2) + base;
        int grad_h = (low_buf[right2] - low_buf[left2]) * 3;
        int pred_h = (grad_h + (low_buf[left1] - low_buf[right1] << 4)) * 13 + 32 >> 6;
        int value_h = (horz_carry[sub << 1] - vert_carry[row << 1] + 2 >> 2) + pred_h;
        if (mode != 0) {
            value_h = clamp_magnitude((low_buf[left1] << 4) - center, (low_buf[right1] << 4) - center, value_h);
            if (mode == 2) {
                value_h = 0;
            }
        }
        value_h = coefs[coef_pos + 0] + value_h;
        horz_carry[sub << 1] = value_h - pred_h;
        vert_carry[row << 1] = value_h - pred_h;
        int dst_mask = width - 1;
        int left_x = pos - 1 & dst_mask;
        int dst_base = ~dst_mask & pos;
        int left = left_x + dst_base;
        // Diagonal prediction comes from the already built pixels to the left and above, minus an
        // eighth of h + v, clamped to twice the smaller of |h| and |v|.
        int diag = -(value_h + value_v + 4 >> 3);
        diag += buf[left];
        left += width;
        diag -= buf[left];
        diag += buf[pos - width];
        diag -= buf[pos + 1 - width];
        diag = clamp_magnitude(value_h << 1, value_v << 1, diag);
        int value_d = diag + coefs[coef_pos + 2];
        // Example: low pixel 100 with h = 16 and v = d = 0 gives centre 1600, base 1608, and
        // outputs 101, 99, 101, 99.
        int base_value = center + 8;
        buf[pos] = base_value + value_h + value_v + value_d >> 4;
        buf[pos + 1] = base_value - value_h + value_v - value_d >> 4;
        buf[pos + width] = base_value + value_h - value_v - value_d >> 4;
        base_value = base_value - value_h - value_v + value_d >> 4;
        buf[pos + 1 + width] = base_value;
    }

    /*
     * 閾値内の近傍差分だけを加える平滑化 (2画素ずつ)
     */
    private static void smooth_columns(int column, int count, int rows, int[] buf, int width, int threshold) {
        // Each pixel moves toward its eight neighbours by 1/32 of the sum of those differences
        // that lie within plus or minus threshold, and the 16 rounds. Example: value 100 with all
        // neighbours at 104 and threshold 4 gives (3200 + 16 + 32) >> 5 = 101. A threshold of 0
        // leaves pixels unchanged.
        int mask = width - 1;
        int pos = width * 2 + (column & mask);
        int row_skip = width - count;
        int pairs = count >> 1;
        // Works in place from top to bottom and left to right, so rows above and the left pixel
        // already hold smoothed values, and the pair's second pixel uses the updated first.
        for (int row = rows; row != 0; row--) {
            for (int i = 0; i < pairs; i++) {
                int left = (pos - 1 & mask) + (~mask & pos);
                int right = (pos + 1 & mask) + (~mask & pos);
                int right2 = (pos + 2 & mask) + (~mask & pos);
                int value0 = buf[pos];
                int value1 = buf[right];
                int sum0 = 16;
                int sum1 = 16;
                int diff = buf[left - width] - value0;
                if (diff >= -threshold && diff <= threshold) {
                    sum0 += diff;
                }
                diff = buf[pos - width] - value0;
                if (diff >= -threshold && diff <= threshold) {
                    sum0 += diff;
                }
                diff = buf[pos - width] - value1;
                if (diff >= -threshold && diff <= threshold) {
                    sum1 += diff;
                }
                diff = buf[right - width] - value0;
                if (diff >= -threshold && diff <= threshold) {
                    sum0 += diff;
                }
                diff = buf[right - width] - value1;
                if (diff >= -threshold && diff <= threshold) {
                    sum1 += diff;
                }
                diff = buf[right2 - width] - value1;
                if (diff >= -threshold && diff <= threshold) {
                    sum1 += diff;
                }
                diff = buf[left + width] - value0;
                if (diff >= -threshold && diff <= threshold) {
                    sum0 += diff;
                }
                diff = buf[pos + width] - value0;
                if (diff >= -threshold && diff <= threshold) {
                    sum0 += diff;
                }
                diff = buf[pos + width] - value1;
                if (diff >= -threshold && diff <= threshold) {
                    sum1 += diff;
                }
                diff = buf[right + width] - value0;
                if (diff >= -threshold && diff <= threshold) {
                    sum0 += diff;
                }
                diff = buf[right + width] - value1;
                if (diff >= -threshold && diff <= threshold) {
                    sum1 += diff;
                }
                diff = buf[right2 + width] - value1;
                if (diff >= -threshold && diff <= threshold) {
                    sum1 += diff;
                }
                diff = buf[left] - value0;
                if (diff >= -threshold && diff <= threshold) {
                    sum0 += diff;
                }
                diff = value1 - value0;
                if (diff >= -threshold && diff <= threshold) {
                    sum0 += diff;
                }
                diff = buf[right2] - value1;
                if (diff >= -threshold && diff <= threshold) {
                    sum1 += diff;
                }
                int result0 = (value0 << 5) + sum0 >> 5;
                buf[pos] = result0;
                diff = result0 - value1;
                if (diff >= -threshold && diff <= threshold) {
                    sum1 += diff;
                }
                buf[pos + 1] = (value1 << 5) + sum1 >> 5;
                pos += 2;
            }
            pos += row_skip;
        }
    }

    private static void read_palette() {
        // Palette mode only: an 8-bit count minus one (0 means one entry, 255 means 256), then one
        // 8-bit value per entry.
        if (low_res_alpha_flag != 0) {
            palette_size = data_buf_read_bit(8) + 1;
            for (int i = 0; i < palette_size; i++) {
                palette[i] = data_buf_read_bit(8);
            }
        }
    }

    /*
     * パレット値を上位ビットへ付加する
     */
    private static void apply_palette(int column, int count, int rows, int[] buf, int width) {
        // Keeps the index in the low 8 bits and adds its palette value in bits 8-15, so index 3
        // with palette[3] = 200 gives 51203. It runs one column behind, so predictions in the next
        // column still read plain indexes from their left neighbours.
        int mask = width - 1;
        int pos = (column & mask) + width * 2;
        for (int row = rows; row != 0; row--) {
            for (int i = 0; i < count; i++) {
                buf[pos + i] |= palette[buf[pos + i]] << 8;
            }
            pos += width;
        }
    }

    /**
     * The fixed part is 16 bytes: two marker bytes, version, palette flag, a 32-bit header length
     * in 8-byte units, two ignored 16-bit fields, width and height. A length of 3 means 24 bytes,
     * of which 8 are skipped here.
     */
    private static int ls10_header() {
        int magic1 = data_buf_read_bit(8);
        int magic2 = data_buf_read_bit(8);
        int res;
        // 'C' 'S'
        if (magic1 == 67 && magic2 == 83) {
            int version = data_buf_read_bit(8);
            // Assigned before the version check, so it changes even when the header is rejected.
            low_res_alpha_flag = data_buf_read_bit(8);
            if (version != 1) {
                res = CsDecoder.CSDEC_STATUS_BAD_VERSION;
            } else {
                int header_length = data_buf_read_bit(16) << 16;
                header_length = (header_length + data_buf_read_bit(16)) * 8;
                data_buf_read_bit(16);
                data_buf_read_bit(16);
                image_width = data_buf_read_bit(16);
                image_height = data_buf_read_bit(16);
                int aligned_width = image_width + 7 >> 3 << 3;
                int aligned_height = image_height + 7 >> 3 << 3;
                // Sizes are compared after rounding to 8 because create sized the buffers that
                // way.
                if (aligned_width <= alloc_image_width && aligned_height <= alloc_image_height) {
                    for (int i = 0; i < header_length - 16; i++) {
                        data_buf_read_bit(8);
                    }
                    return CsDecoder.CSDEC_STATUS_SUCCESS;
                }
                res = CsDecoder.CSDEC_STATUS_OVER_SIZE;
            }
        } else {
            res = CsDecoder.CSDEC_STATUS_BROKEN;
        }
        return res;
    }

    private static int input_huffman_table(int plane) {
        // The first byte selects the DC multiplier and the second the AC step q. Levels 2, 3 and 4
        // scale by 16q, 32q and 64q, and the returned threshold is 2q, so q = 3 gives 48, 96, 192
        // and threshold 6.
        quantization_value = quantization_table_value[data_buf_read_bit(8)];
        int quant = quantization_table_value[data_buf_read_bit(8)];
        if (low_res_alpha_flag == 0) {
            for (int i = 0; i < 16; i++) {
                byte shift = 4;
                if (i >= 1) {
                    shift = 5;
                }
                if (i >= 4) {
                    shift = 6;
                }
                quantization_table[i] = quant << shift;
            }
            read_huffman_tables(plane);
            return quant << 1;
        }
        // Palette residuals stay unscaled; the returned threshold 0 goes unused because palette
        // mode does not smooth.
        quantization_value = 1;
        for (int i = 0; i < 17; i++) {
            quantization_table[i] = 1;
        }
        read_huffman_tables(plane);
        return 0;
    }

    /**
     * Plane 0 reads all eight tables. Later planes read tables 2 to 7 and keep plane 0's mode
     * table 0 and AC zero-block table 1.
     */
    private static void read_huffman_tables(int plane) {
        byte first = 0;
        byte end = 8;
        if (plane != 0) {
            first = 2;
            end = 8;
        }
        for (int i = first; i < end; i++) {
            read_huffman_table(huffman_tables[i], huffman_table_number[i], huff_table_max[i]);
        }
    }

    /**
     * Per-plane entropy reset: no pending half symbol, mode pairing restarts, no zero runs in
     * progress, and the column countdown is set to the plane's block columns.
     */
    private static void wcs_buf_clear(int plane, int columns) {
        reset_write_pos();
        pending_symbol = -1;
        mode_toggle = 0;
        dc_zero_run = 0;
        ac_zero_block_run = 0;
        remaining_columns = columns;
    }

    /**
     * Decodes one column of blocks top to bottom. Only plane 0 reads block modes; other planes
     * pass 0, which store_block ignores in transform mode.
     */
    private static void decode_column_blocks(int plane, int rows) {
        if (remaining_columns != 0) {
            if (plane == 0) {
                for (int row = rows; row != 0; row--) {
                    int mode = read_block_mode();
                    store_block_mode(mode);
                    decode_block(mode);
                }
            } else {
                for (int row = rows; row != 0; row--) {
                    decode_block(0);
                }
            }
            remaining_columns--;
            // Wrapping after each column keeps the next column contiguous in every ring.
            wrap_write_pos();
        }
    }

    /**
     * Transform mode yields a scaled DC plus 63 AC values. Palette mode yields 64 residuals, and
     * dc stays unused because store_block takes coefs[0].
     */
    private static void decode_block(int mode) {
        int dc = 0;
        if (low_res_alpha_flag == 0) {
            dc = decode_dc() * quantization_value;
            decode_ac(coef_buf, 63);
        } else {
            decode_ac(coef_buf, 64);
        }
        store_block(dc, coef_buf, mode);
    }

    /**
     * The table 4 symbol's low bit flags a zero run after this value, and the rest is the
     * category. Example: symbol 15 sets a run and category 7, which reads 3 bits; bits 101 give 8
     * + 2 = 10, made -10 by the low bit.
     */
    private static int decode_dc() {
        int value;
        if (dc_zero_run != 0) {
            dc_zero_run--;
            value = 0;
        } else {
            value = data_buf_huff_table_get(4);
            if ((value & 1) != 0) {
                // The run is at least 1, so at least the next DC is zero.
                dc_zero_run = read_run_length(5, 31);
            }
            value >>= 1;
            int bits = data_buf_read_bit(ac_additional_bits_number[value]);
            value = ac_additional_values[value] + (bits >> 1);
            if ((bits & 1) != 0) {
                value = -value;
            }
        }
        return value;
    }

    /**
     * Run symbol 0 ends the block and pads the rest with zeros. A symbol s > 0 codes category (s +
     * 1) >> 1, preceded by a zero run from table 3 when s is even. So s = 4 reads a zero run and
     * then plus or minus 2 or 3, while s = 3 gives the same category with no run.
     */
    private static void decode_ac(int[] coefs, int count) {
        if (ac_zero_block_run != 0) {
            ac_zero_block_run--;
            for (int i = 0; i < count; i++) {
                coefs[i] = 0;
            }
            return;
        }
        run_table_no = 6;
        int index = 0;
        while (true) {
            int symbol = read_run_symbol();
            if (symbol == 0) {
                if (index == 0) {
                    // An end symbol before any coefficient also reads how many following blocks
                    // are all zero; that run is at least 1, so minus one leaves zero or more.
                    ac_zero_block_run = read_run_length(1, 23) - 1;
                }
            } else {
                symbol++;
                if ((symbol & 1) != 0) {
                    int zeros = read_run_length(3, 31);
                    while (zeros != 0) {
                        coefs[index++] = 0;
                        zeros--;
                    }
                }
                symbol >>= 1;
                int bits = data_buf_read_bit(ac_additional_bits_number[symbol]);
                symbol = ac_additional_values[symbol] + (bits >> 1);
                if ((bits & 1) != 0) {
                    symbol = -symbol;
                }
                // The multiplier is chosen by position: indexes 0-2 use entry 0, and index 63 uses
                // entry 16.
                coefs[index] = quantization_table[index + 1 >> 2] * symbol;
                // A full block ends without an end symbol.
                if (++index < count) {
                    continue;
                }
            }
            for (; index < count; index++) {
                coefs[index] = 0;
            }
            break;
        }
    }

    /*
     * 値がescapeと等しい間は読み足していく
     */
    private static int read_run_length(int table, int escape) {
        // Starts from 1 and keeps adding symbols while a symbol equals escape, so long runs chain:
        // with escape 31, symbols 31 then 4 give 36.
        int length = 1;
        int value;
        do {
            value = data_buf_huff_table_get(table);
            length += value;
        } while (value == escape);
        return length;
    }

    /**
     * One code from table 6 or 7 carries two run symbols: s % 6 now and s / 6 on the next call,
     * which may belong to the next block, so 13 gives 1 then 2. A half equal to 5 is extended by a
     * table 2 code plus 5. Table 7 follows only when both halves are at most 4.
     */
    private static int read_run_symbol() {
        int symbol;
        if (pending_symbol == -1) {
            symbol = data_buf_huff_table_get(run_table_no);
            pending_symbol = group_no[symbol];
            symbol = group_no2[symbol];
            run_table_no = 6;
            if (symbol <= 4 && pending_symbol <= 4) {
                run_table_no++;
            }
        } else {
            symbol = pending_symbol;
            pending_symbol = -1;
        }
        return symbol == 5 ? data_buf_huff_table_get(2) + 5 : symbol;
    }

    /**
     * One table 0 symbol s supplies two block modes, s / 3 then s % 3, so 7 gives 2 then 1. The
     * pairing runs across block columns because mode_toggle is reset only per plane.
     */
    private static int read_block_mode() {
        int mode;
        if (mode_toggle == 0) {
            mode_symbol = data_buf_huff_table_get(0);
            mode_toggle = 1;
            mode = signed_bit_buf[mode_symbol];
        } else {
            mode_toggle = 0;
            mode = signed_bit_buf2[mode_symbol];
        }
        return mode;
    }

    /**
     * Peeks 12 bits and keeps the top huff_table_max bits as the index. It then consumes only the
     * code length from the entry's high byte and returns the low byte.
     */
    private static int data_buf_huff_table_get(int table) {
        int bits = data_buf_peek12();
        short entry = huffman_tables[table][bits >> huffman_table_shift[table]];
        data_buf_skip(entry >> 8);
        return entry & 0xff;
    }

    /**
     * Index 0 is neither cleared nor read later; symbols of length 0 get no code because the later
     * steps start at length 1.
     */
    private static void count_code_lengths(int[] counts, int[] lengths, int symbol_count) {
        for (int i = 1; i < 13; i++) {
            counts[i] = 0;
        }
        for (int i = 0; i < symbol_count; i++) {
            counts[lengths[i]]++;
        }
    }

    /**
     * Start of each length in the sorted list: counts 2, 3 and 1 for lengths 1-3 give offsets 0, 2
     * and 5.
     */
    private static void calc_length_offsets(int[] offsets, int[] counts) {
        int offset = 0;
        for (int i = 1; i < 13; i++) {
            offsets[i] = offset;
            offset += counts[i];
        }
    }

    /**
     * Orders symbols by length, then by symbol number within a length, which is the order in which
     * canonical codes are handed out.
     */
    private static void sort_symbols(int[] sorted, int[] lengths, int symbol_count) {
        int pos = 0;
        for (int length = 1; length < 13; length++) {
            for (int symbol = 0; symbol < symbol_count; symbol++) {
                if (lengths[symbol] == length) {
                    sorted[pos++] = symbol;
                }
            }
        }
    }

    /*
     * 参照テーブル: 上位8bitが符号長、下位8bitがシンボル
     */
    private static void build_lookup_table(int[] sorted, int[] counts, int[] offsets, short[] table, int bits) {
        // Codes count up within a length; moving to the next length adds that length's count and
        // then doubles. A code of length L fills 2^(bits - L) entries, so any trailing bits map to
        // it. With bits 2 and lengths A = 1, B = 2, C = 2, the table reads A, A, B, C.
        int code = 0;
        for (int length = 1; length <= bits; length++) {
            for (int i = 0; i < counts[length]; i++) {
                int start = code + i << bits - length;
                for (int j = 0; j < 1 << bits - length; j++) {
                    table[start + j] = (short) (length << 8);
                    table[start + j] |= (short) sorted[offsets[length] + i];
                }
            }
            code = code + counts[length] << 1;
        }
    }

    /**
     * Reads a 4-bit length per symbol. The value 13 ends the list early, and every remaining
     * symbol gets the table's maximum length.
     */
    private static void read_huffman_table(short[] table, int symbol_count, int bits) {
        int i;
        for (i = 0; i < symbol_count; i++) {
            int length = data_buf_read_bit(4);
            if (length == 13) {
                break;
            }
            code_lengths[i] = length;
        }
        for (; i < symbol_count; i++) {
            code_lengths[i] = bits;
        }
        count_code_lengths(length_counts, code_lengths, symbol_count);
        calc_length_offsets(length_offsets, length_counts);
        sort_symbols(sorted_symbols, code_lengths, symbol_count);
        build_lookup_table(sorted_symbols, length_counts, length_offsets, table, bits);
    }

    /**
     * Keeps the caller's array, which each decode reads again from its start.
     */
    private static void setInputData(byte[] data) {
        input_data = data;
    }

    /**
     * Restarts at byte 0 with an empty window and loads three bytes.
     */
    private static void data_buf_init() {
        data_buf_pos = 0;
        device_buf = 0;
        high = 0;
        data_buf_fill();
    }

    private static void unsetInputData() {
        input_data = null;
    }

    /**
     * Appends whole bytes just below the valid bits until at least 24 are held. Each byte lands at
     * shift 24 - high, so with high 16 the next byte fills bits 8-15.
     */
    private static void data_buf_fill() {
        do {
            device_buf |= (input_data[data_buf_pos++] & 0xff) << 24 - high;
            high += 8;
        } while (high < 24);
    }

    /**
     * Returns the top n bits (n up to 16) unsigned; the mask strips the sign copies left by the
     * arithmetic shift. n = 0 is handled separately because Java masks shift counts, so >> 32
     * would not shift at all.
     */
    private static int data_buf_read_bit(int n) {
        int x;
        if (n == 0) {
            x = 0;
        } else {
            x = device_buf >> 32 - n & (1 << n) - 1;
            device_buf <<= n;
            high -= n;
            if (high < 16) {
                data_buf_fill();
            }
        }
        return x;
    }

    /**
     * Top 12 window bits, not consumed; the refill rule guarantees at least 16 are valid.
     */
    private static int data_buf_peek12() {
        return device_buf >> 20 & 0xfff;
    }

    /**
     * Consumes n bits like data_buf_read_bit, without extracting them.
     */
    private static void data_buf_skip(int n) {
        device_buf <<= n;
        high -= n;
        if (high < 16) {
            data_buf_fill();
        }
    }
}
