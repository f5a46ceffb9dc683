/*
 * Provides reflection helpers, null-tolerant emptiness checks and Java serialization of objects.
 * Objects are stored either as private files in the app's internal files directory or as
 * URL-encoded strings. saveObject, readObject, isExistDataCache and clearDataCache all resolve the
 * same file name through the Context, so a key written by one is the key the others read, test or
 * delete. serialize and deSerialization form a pair, each undoing the other's ISO-8859-1 and URL
 * encoding.
 */
package com.dravolio.enterprise.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Collection;
import java.util.Map;

/**
 * @desciption: 反射读写序列化等操作
 */
public class BeanUtils {
    /**
     * 反射加载类
     *
     * @param className 类名称，完全限定名称
     * @return 返回
     */
    public static final Class loadClass(String className) {
        // Any failure, including an unknown class name, is swallowed and yields null, so callers
        // must null-check.
        try {
            Class cls = Class.forName(className);
            return cls;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 加载对象实例
     */
    public static Object loadInstance(Class cls) {
        try {
            // Needs an accessible no-argument constructor. Without one, or if cls is null, the
            // exception is caught and null is returned.
            return cls.newInstance();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 判断数组是否为空
     *
     * @param objs
     * @return 返回是否为空值
     */
    public static boolean emptyArray(Object[] objs) {
        // A null array counts as empty, the same as one of length zero.
        return objs == null || objs.length < 1;
    }

    /**
     * 判断知否为空
     *
     * @param collection 集合类实例
     * @return 返回是否为空
     */
    public final static boolean emptyCollection(Collection collection) {
        return collection == null || collection.size() < 1;
    }

    /**
     * 从Map实例中，获取Key对应的值，忽略大小写。
     *
     * @param map Map实例
     * @param key 键名
     * @return 第一个匹配键的值，没有则为null
     */
    public static Object getMapValueIgnoreCase(Map<String, Object> map, String key) {
        Object object = null;
        if (map != null && key != null) {
            // This is a linear scan over the keys. If several keys differ only by case, the map's
            // iteration order decides which value is returned. A null key in the map simply fails
            // equalsIgnoreCase instead of throwing.
            for (String keyName : map.keySet()) {
                if (key.equalsIgnoreCase(keyName)) {
                    object = map.get(keyName);
                    break;
                }
            }
        }
        return object;
    }

    /**
     * @param ser 要保存的对象
     * @param key 文件名
     * @description: 保存对象到应用数据目录下，在/data/data/packagename/files/的目录下
     * @return: 是否保存成功
     */
    public static boolean saveObject(Context context, Serializable ser, String key) {
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            // MODE_PRIVATE replaces any existing file of the same name.
            fos = context.openFileOutput(key, Context.MODE_PRIVATE);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(ser);
            oos.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // If opening failed, the stream is still null here. The resulting exception is caught
            // and ignored, so cleanup never masks the result.
            try {
                oos.close();
            } catch (Exception e) {
            }
            try {
                fos.close();
            } catch (Exception e) {
            }
        }
        return false;
    }

    //判断是否存在该文件
    public static boolean isExistDataCache(Context context, String key) {
        File file = context.getFileStreamPath(key);
        if (file.exists()) {
            return true;
        }
        return false;
    }

    //清理缓存
    public static void clearDataCache(Context context, String key) {
        File file = context.getFileStreamPath(key);
        boolean isExist = file.exists();
        if (isExist) {
            file.delete();
        }
    }

    /**
     * @param key 文件名
     * @description: 读取/data/data/packagename/files/下保存的对象，类版本不符时删除该文件
     * @return: 读取到的对象，失败为null
     */
    public static Serializable readObject(Context context, String key) {
        // A missing file returns null without opening any stream.
        if (!isExistDataCache(context, key))
            return null;
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        try {
            fis = context.openFileInput(key);
            ois = new ObjectInputStream(fis);
            return (Serializable) ois.readObject();
        } catch (FileNotFoundException e) {
        } catch (Exception e) {
            e.printStackTrace();
            // An InvalidClassException means the stored class no longer matches the current one.
            // The file is deleted, so the next read finds no cache instead of failing again.
            if (e instanceof InvalidClassException) {
                File data = context.getFileStreamPath(key);
                data.delete();
            }
        } finally {
            try {
                ois.close();
            } catch (Exception e) {
            }
            try {
                fis.close();
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * Writes the object graph to memory, then turns each byte into one character via ISO-8859-1, a
     * one-to-one byte mapping. It then URL-encodes the text. For example, byte 0xAC becomes the
     * character U+00AC and then %C2%AC.
     */
    public static String serialize(Object object) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(baos);
        oos.writeObject(object);
        // 将流序列化成String
        String serStr = baos.toString("ISO-8859-1");
        serStr = java.net.URLEncoder.encode(serStr, "UTF-8");

        oos.close();
        baos.close();

        return serStr;
    }

    public static Object deSerialization(String str) throws IOException, ClassNotFoundException {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        // Undoes serialize: first URL-decoding, then ISO-8859-1 turns each character back into its
        // byte. Null or empty input returns null before any decoding.
        String redStr = java.net.URLDecoder.decode(str, "UTF-8");
        ByteArrayInputStream bais = new ByteArrayInputStream(redStr.getBytes("ISO-8859-1"));
        ObjectInputStream ois = new ObjectInputStream(bais);
        Object object = ois.readObject();
        ois.close();
        bais.close();
        return object;
    }
}
