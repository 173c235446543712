/*
 * Stores one object per file with Java serialization in the app-private "userinfo" directory and
 * reads or deletes it again. Serialize<T> is the only entry point: saveData writes, readData reads
 * back and casts to T, and deleteData removes the file, each building the path from the same
 * context and fileName. All errors are printed and swallowed, so a failed save leaves no signal
 * and a failed read returns null.
 */
package com.evrovan.teemo.r1.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SerializeUtils {
    /**
     * T must be Serializable; otherwise writeObject throws NotSerializableException, which is
     * caught and printed, so the caller never sees it.
     */
    public static class Serialize<T> {
        public void saveData(Context context,T t,String fileName){
            FileOutputStream out = null;  
            ObjectOutputStream objOut = null;  
            FileInputStream in = null;  
            ObjectInputStream objIn = null;  
            try {  
                // fileName is appended to the directory path as a plain string, so saveData,
                // readData and deleteData reach the same file only when given the same fileName.
                String path= context.getDir("userinfo", Context.MODE_PRIVATE) + fileName;
                File musicFile = new File(path);//文件路径（路径+文件名）  
                if (!musicFile.getParentFile().exists()){
                    musicFile.getParentFile().mkdirs(); //不存在路径，创建路径  
                }  
                if(!musicFile.exists()) {
                    musicFile.createNewFile(); //不存在文件，创建文件  
                }  
                // FileOutputStream truncates an existing file, so each save replaces the object
                // stored before.
                out = new FileOutputStream(musicFile.toString());  
                objOut = new ObjectOutputStream(out);      //将对象经ObjectOutputStream写入FileOutputStream文件输出流  
                objOut.writeObject(t);                  //写入  
            } catch (Exception e) {  
                e.printStackTrace();  
            } finally {  
                // The object stream is closed before the file stream so its buffered bytes are
                // flushed to the file first.
                if (objOut != null) {  
                    try {  
                        objOut.close();//关闭流，释放内存  
                    } catch (IOException e) {  
                        e.printStackTrace();  
                    }  
                }  
                if (out != null) {  
                    try {  
                        out.close();  
                    } catch (IOException e) {  
                        e.printStackTrace();  
                    }  
                }  
                if (objIn != null) {  
                    try {  
                        objIn.close();  
                    } catch (IOException e) {  
                        e.printStackTrace();  
                    }  
                }  
                if (in != null) {  
                    try {  
                        in.close();  
                    } catch (IOException e) {  
                        e.printStackTrace();  
                    }  
                }  
            }  
        }

        public T readData(Context context,String fileName){
            T t= null;  
            FileInputStream in = null;
            ObjectInputStream inObj = null;
            try {
                String path= context.getDir("userinfo", Context.MODE_PRIVATE) + fileName;
                in = new FileInputStream(path);
                inObj = new ObjectInputStream(in);
                // Unchecked cast: a stored object of another type passes here and only fails with
                // ClassCastException where the caller uses it as T; a missing or unreadable file
                // yields null.
                t= (T) inObj.readObject();
            } catch (Exception e1) {
                e1.printStackTrace();
            } finally {
                try {
                    if (inObj != null) {
                        inObj.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return t;
        }

        public void deleteData(Context context,String fileName){
            try {
                String path= context.getDir("userinfo", Context.MODE_PRIVATE) + fileName;
                File musicFile = new File(path);
                // delete returns false for a missing file; the result is ignored, so deleting
                // twice does nothing.
                musicFile.delete();
            }catch (Exception e){
               e.printStackTrace();
            }

        }
    }
}
