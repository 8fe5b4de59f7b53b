/*
 * Chooses between the Japanese and English text enums by comparing the default locale with
 * Locale.JAPAN, which matches only language ja with country JP. The English path looks up a
 * ResStringEN constant with the same name and falls back to ResString when there is none. Option
 * menu labels come straight from the two fields of the ResOptionMenu constant, with no fallback.
 */
package jp.co.telteno.android.bsreader.resource;

import java.util.Locale;

/**
 *  外部リソース・文字列定義 呼び出しクラス
 *
 */
public class ResourceString {

    /**
     * 言語対応 ResString呼び出し
     * @param resKey
     */

    public static String getResString( ResString resKey ) {
        // A default of ja without a country, or ja_JP with a variant, fails equals and takes the
        // English path.
        if(Locale.JAPAN.equals(Locale.getDefault())) {
            return getStringJP(resKey);
        }

        else{
            return getStringEN(resKey);
        }
    }

    /** ResStringから文字列受け取り*/
    private  static  String getString(ResString res){

        return res.getString();
    }

    /** 日本語定義における文字列受け取り */
    private  static String getStringJP(ResString res){
        return getString(res);
    }

    /** 英語以外の定義における文字列受け取り */
    private static String getStringEN (ResString res){


        String str;

        // valueOf throws IllegalArgumentException for a missing name, which is caught here. A
        // constant that is found but whose string is null is returned as null, not replaced by the
        // Japanese text. A null res throws in toString, and getString(null) then throws again from
        // inside the catch.
        try{
            // ResStringENのEnumを受け取ってみて、無いならまた取りに行く
            //準備していない文字列は、ひとまず日本語モードのリソースを使用する。
            str = ResStringEN.valueOf(res.toString()).getString();
        }
        catch(Exception e)
        {
            str = getString(res);
        }


        return str;
    }

    /**
     * 言語対応 ResStringList呼び出し
     * @param resKey
     */
    public static String[] getResStringList( ResString resKey ) {
        if(Locale.JAPAN.equals(Locale.getDefault())) {
            return getStringListJP(resKey);
        }

        else{
            return getStringListEN(resKey);
        }
    }


    /** ResStringより文字列リスト受け取り*/
    private  static String[] getStringList(ResString res){

        return res.getStringList();
    }

    /** 日本語定義における文字列リスト受け取り */
    private  static String[] getStringListJP(ResString res){

        return getStringList(res);
    }

    /** 英語以外の定義における文字列リスト受け取り */
    private static String[] getStringListEN (ResString res){

        String[] strList;

        try{
            // ResStringENのEnumを受け取ってみて、無いならまた取りに行く
            //準備していない文字列は、ひとまず日本語モードのリソースを使用する。
            strList = ResStringEN.valueOf(res.toString()).getStringList();
        }
        catch(Exception e)
        {
            strList = getStringList(res);
        }

        return strList;
    }

    /**
     * 言語対応 ResOptionMenu呼び出し
     * @param resKey
     */
    public static String getOptionMenuString( ResOptionMenu resKey ) {
        if(Locale.JAPAN.equals(Locale.getDefault())) {
            return getStringJP(resKey);
        }

        else{
            return getStringEN(resKey);
        }
    }

    /** 日本語におけるオプションメニュー文字列受け取り*/
    private  static  String getStringJP(ResOptionMenu res){

        return res.getStringJP();
    }

    /** 英語以外の定義におけるオプションメニュー文字列受け取り */
    private static String getStringEN (ResOptionMenu res){

        return res.getStringEN();
    }
}
