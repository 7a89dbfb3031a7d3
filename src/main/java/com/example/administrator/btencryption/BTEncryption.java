/*
 * Encrypts the first four command bytes in place: it packs them big-endian into one int, passes
 * that int with two caller words to a native routine, then unpacks element 0 back into the bytes.
 */
package com.example.administrator.btencryption;

public class BTEncryption {

    public int [] sendData=new int[4];//***为第0个成员变量存放加密数据****

    //****加载so库*****
    static {
        System.loadLibrary("BTEncryptions");
    }

    /**
     * cmd_data needs at least four bytes, and any bytes after index 3 stay unchanged.
     */
    public BTEncryption(int word0,int word1,byte[]cmd_data){

        //****转换为int****
        sendData[0]=cmd_data[0]<<24|(cmd_data[1]&255)<<16|(cmd_data[2]&255)<<8|(cmd_data[3]&255)<<0;
        sendData[1]=word0;
        sendData[2]=word1;

        //****调用加密****
        GetEncryData(sendData);

        //****转换为byte[]****
        cmd_data[0]= (byte) (sendData[0]>>24&255);
        cmd_data[1]= (byte) (sendData[0]>>16&255);
        cmd_data[2]= (byte) (sendData[0]>>8&255);
        cmd_data[3]= (byte) (sendData[0]>>0&255);
    }

    private native void GetEncryData(int[] data);
}
