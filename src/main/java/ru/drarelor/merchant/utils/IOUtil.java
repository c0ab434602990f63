/*
 * Reads a whole file into a byte array sized from File.length. readFully throws if fewer bytes
 * arrive, and the stream is closed in finally in every case.
 */
package ru.drarelor.merchant.utils;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class IOUtil {

    /**
     * Reads a whole file into memory.
     */
    public static byte[] readFile(String path) throws IOException {
        File file = new File(path);
        byte[] bytes = new byte[(int) file.length()];
        DataInputStream in = new DataInputStream(new FileInputStream(file));
        try {
            in.readFully(bytes);
        } finally {
            in.close();
        }
        return bytes;
    }
}
