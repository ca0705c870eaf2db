package com.renvevik.android.utils;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 书籍与接口数据的解密：服务器的应答和书包里的 JSON 文件都是 3DES(ECB/PKCS5) 加密后再 Base64 编码的文本
 */
public class BookUtils {

    /** 解压后的书包目录里存放书籍 JSON(加密) 的文件名 */
    public static final String JSON_NAME = "pages.dat";

    private static final String ALGORITHM = "DESede";
    private static final String TRANSFORMATION = "DESede/ECB/PKCS5Padding";
    private static final String KEY = "RvkEduPortal3DesKey2017!";
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /** 解密服务器返回的数据 */
    public static String decryptThreeDESECB(String data) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes(UTF_8), ALGORITHM));
        byte[] plain = cipher.doFinal(Base64.decode(data, Base64.NO_WRAP));
        return new String(plain, UTF_8);
    }

    /** 解密书包中的书籍 JSON 文件内容 */
    public static String descriptData(String data) throws Exception {
        return decryptThreeDESECB(data);
    }
}
