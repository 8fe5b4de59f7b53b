/*
 * Reads a face's pack file bitmaps and pulls single files out of a loaded pack. getFLIST finds the
 * main bitmap through the face's page offset table and, when asked, the extension bitmap right
 * after it; file numbers at or above RSEXTENTPAGE_THRESHOLD use the extension side. getPackFileNo
 * walks a file number back to the nearest set bit to get its pack number. The caller then stores
 * that pack's bytes with setPackPageData under that pack number, and getPageData finds a file by
 * its distance from it. Each side holds one loaded pack at a time.
 */
package jp.co.telteno.android.bsreader.common;

/*
  Pack file list (FLIST) of a face.
  File numbers at or above 10000 refer to the extension list.
 */
public class Flist implements BSDef
{
    /**
     * Bitmaps copied out of the face, read by BSLib.getBit with the file number as bit index
     * (extension numbers reduced by RSEXTENTPAGE_THRESHOLD).
     */
    private byte[] flistArray  = null;
    private byte[] extentionFlistArray = null;

    /**
     * Number of the pack whose bytes are held; -1 until setPackPageData is called. The extension
     * value is kept reduced by RSEXTENTPAGE_THRESHOLD.
     */
    private int nowPackPageNo       = -1;
    private int nowExtentionPackPageNo  = -1;

    private byte[] packPageData = null;

    private byte[] extentionPackPageData = null;

    private int targetPackNo = 0;

    private void setNowPackPageNo(int pageNo)
    {
        if(pageNo >= RSEXTENTPAGE_THRESHOLD)
        {
            nowExtentionPackPageNo = pageNo - RSEXTENTPAGE_THRESHOLD;
        }else{
            nowPackPageNo = pageNo;
        }
    }

    /**
     * pageNo must be the pack's own number, as from getPackFileNo, because getPageData counts
     * entries starting from it.
     */
    public void setPackPageData(int pageNo, byte[] packData)
    {
        if(pageNo >= RSEXTENTPAGE_THRESHOLD)
        {
            extentionPackPageData = packData;
        }else{
            packPageData = packData;
        }
        setNowPackPageNo(pageNo);
    }



    public void setFlistArray(byte[] flistArray)
    {
        this.flistArray = flistArray;
    }

    public void setExtentionFlistArray(byte[] extentionFlistArray)
    {
        this.extentionFlistArray = extentionFlistArray;
    }

    public boolean isPackPage(int pageNo)
    {
        boolean ret = false;

        if(pageNo >= RSEXTENTPAGE_THRESHOLD)
        {
            if((pageNo - RSEXTENTPAGE_THRESHOLD) == nowExtentionPackPageNo)
                ret = true;
        }else{
            if(pageNo == nowPackPageNo){
                ret = true;
                }
        }

        return ret;
    }
    
    // Returns the number of the pack file that contains the given file
    public int getPackFileNo(int fileNo)
    {
        int packFileNoU = fileNo;

        boolean extendFlg = false;
        byte[] useFlistArray;

        // Extension numbers become a bit index here and are shifted back at the end, so the result
        // stays in the caller's numbering.
        if(fileNo >= RSEXTENTPAGE_THRESHOLD)
        {
            extendFlg = true;
            packFileNoU = fileNo - RSEXTENTPAGE_THRESHOLD;
            useFlistArray = extentionFlistArray;
        }else{
            useFlistArray = flistArray;
        }
        // Walk back to the nearest file whose bit marks the start of a pack
        while( packFileNoU >= 0 )
        {
                if( BSLib.getBit(useFlistArray, 0, packFileNoU) == true )
                break;
                packFileNoU--;
        }

        // If no bit is set down to index 0 the loop leaves -1, so the result is -1, or
        // RSEXTENTPAGE_THRESHOLD - 1 for an extension number.
        if(extendFlg == true ){ packFileNoU += RSEXTENTPAGE_THRESHOLD;}

        return packFileNoU;
    }

    // Extracts the data of one file from the current pack data (size-prefixed entries)
    public byte[] getPageData(int fileNo)
    {

        byte[] pageData = null;

        byte[] useFlistBin;
        int flistNo;

        // The pack for this range must already be set; fileNo is reduced so it compares with the
        // reduced nowExtentionPackPageNo.
        if(fileNo >= RSEXTENTPAGE_THRESHOLD)
        {
            useFlistBin = extentionPackPageData;
            flistNo = nowExtentionPackPageNo;

            fileNo -= RSEXTENTPAGE_THRESHOLD;
        }else{
            useFlistBin = packPageData;
            flistNo = nowPackPageNo;
        }

        int flistMax = useFlistBin.length;


        // Pack layout: a 4-byte header skipped here, then entries of a 4-byte size followed by
        // that many bytes.
        int point = 4;

        int size = 0;

        boolean find = false;

        int entryNo = 0;

        while(point + 4 <= flistMax)
        {

            size = BSLib.getInt(useFlistBin, point);
            // A zero size, or an entry running past the buffer below, ends the scan, and the
            // method then returns null.
            if(size == 0)
            {
                break;
            }

            point += 4;

            if(point + size > flistMax)
            {
                break;
            }

            // Entry N holds file pack + N: with pack 10 loaded, file 12 is found at entryNo 2.
            if(flistNo + entryNo  == fileNo)
            {
                find = true;
                break;
            }

            entryNo++;
            point += size;

        }

        if(find == true)
        {
            pageData = new byte[size];
            System.arraycopy(useFlistBin, point, pageData, 0, size);
        }

        return pageData;

    }


    /**
    * Reads the FLIST (and optionally the extension FLIST) from a face.
    * Returns null if the face has no pack list.
    */
    public static Flist getFLIST(byte[] pbFace, boolean isGetExtentionFList)
    {

         // Face layout: header size at 0 and attribute flags at 8; the page offset table starts 4
         // bytes past the header.
         int nHeaderSize = BSLib.getInt(pbFace, 0);

         int nFaceAtr = BSLib.getInt(pbFace, 8);

         Flist flist = null;

         if ((nFaceAtr & BSFace.FACEATR_FLIST) != 0)
         {

             int nFLISTOff = BSLib.getInt(pbFace, nHeaderSize + 4 + PAGEOFFTBL_FLIST);
                 int nSize = BSLib.getUShort(pbFace, nFLISTOff);

             // An empty list gives null, the same as a face without the FLIST flag.
             if( nSize <= 0 ){return flist;}

             flist = new Flist();

             int offset = nFLISTOff + 2;
                 byte[] flistArray = getFlistBit(pbFace, offset, nSize);
                 flist.setFlistArray(flistArray);

                 if(isGetExtentionFList)
                 {
                     // The extension list follows the main list
                     offset = nFLISTOff + nSize + 2;
                     // With the main list at 100 and size 8, its bits are at 102..109, the
                     // extension size at 110 and its bits from 112.
                     nSize = BSLib.getUShort(pbFace, offset);
                     if(nSize > 0)
                     {
                         offset = offset + 2;
                         byte[] extentionFlistArray = getFlistBit(pbFace, offset, nSize);
                         flist.setExtentionFlistArray(extentionFlistArray);
                     }
                 }
         }
         return flist;
    }


    private static byte[] getFlistBit(byte[] pbFace, int offset, int size)
    {
            byte[] flistArray = new byte[size];
            System.arraycopy(pbFace, offset, flistArray, 0 , size);

            return flistArray;
    }

    public void setTargetPageNo(int _targetPageNo)
    {
        targetPackNo = _targetPageNo;
    }

    public int getTargetPageNo()
    {
        return targetPackNo;
    }
}
