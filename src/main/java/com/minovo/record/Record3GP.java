/*
 * Java front for a native 3GP recorder. The setters keep path and name locally for the getters and
 * also pass them to native code. Create, start, writeStream, stop and destroy forward straight to
 * native methods and return their status codes unchanged.
 */
package com.minovo.record;

public class Record3GP
{
    static {
        System.loadLibrary("record3GP");
    }

    private String path = null;
    private String name = null;

    public int create(int audioType)
    {
        return create3GP(audioType);
    }

    public int destroy()
    {
        return destroy3GP();
    }

    public void setFilePath(String path)
    {
        // The Java copy lets getPath answer without a native call.
        this.path = path;
        this.setPath(path);
    }

    public void setFileName(String name)
    {
        this.name = name;
        this.setName(name);
    }

    public int startRecord()
    {
        return start();
    }

    public int stopRecord()
    {
        return stop();
    }

    public int writeStream(byte[] data, int length, int timeStamp)
    {
        // Data, length and timestamp go to native code unchanged.
        return inputStream(data, length, timeStamp);
    }

    public String getPath()
    {
        return path;
    }

    public String getName()
    {
        return name;
    }

    native void setPath(String path);

    native void setName(String name);

    native int create3GP(int audioType);

    native int destroy3GP();

    native int start();

    native int stop();

    native int inputStream(byte[] data, int length, int timeStamp);
}
