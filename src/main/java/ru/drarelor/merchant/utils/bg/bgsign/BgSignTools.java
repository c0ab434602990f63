/*
 * Stores, counts, reads back and clears signature uploads kept on disk, and starts BgSignService
 * when any are waiting. A signature is saved as two files with the same hex name: the signature
 * bytes go in the cache "sing" folder and the salt and iv go in the cache "sing_key" folder.
 * getPrivateRequest later rebuilds the request from a key file and its name, and clear removes
 * that key file. Older files in the package folder on external storage are still counted and can
 * be read with the deprecated getRequest.
 */
package ru.drarelor.merchant.utils.bg.bgsign;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import ru.drarelor.merchant.business.Network;
import ru.drarelor.merchant.business.connector.JsonMapper;
import ru.drarelor.merchant.business.domain.RequestBase;
import ru.drarelor.merchant.business.domain.bill.SignRequest;
import ru.drarelor.merchant.common.Cryptography;
import ru.drarelor.merchant.common.logger.Logger;
import ru.drarelor.merchant.utils.ServiceTools;
import ru.drarelor.merchant.utils.scheduler.CheckNonSignedPayment;

public class BgSignTools {

    // start BgSignService when there are stored signatures to upload
    public static void startSendSignature(Context context) {

        if (Network.networkIsAvailable(context)) {

            // Returns before counting anything when ServiceTools does not report the service as
            // available.
            if (!ServiceTools.isServiceAvailable(context, BgSignService.class)) {
                return;
            }

            int count = getCountSign(context);
            Logger.log("Count sign is " + count);

            // Files in either folder count, so even old external files alone will start the
            // service.
            if (count != 0) {
                if (!ServiceTools.isRunningService(BgSignService.class.getName(), context)) {
                    Logger.log("Starting BgSignService");
                    context.startService(new Intent(context, BgSignService.class));
                } else {
                    Logger.log("BgSignService is already started");
                }
            }
        }
    }

    public static void startCheckCanceledPayment(Activity context) {
        Logger.log("BgSignTools.startCheckCanceledPayment "+context.getClass().getName());
        // Delegates to the CheckNonSignedPayment singleton; this class keeps no state of its own
        // for it.
        CheckNonSignedPayment.getInstance().start(context);
    }

    @Deprecated
    public static String getSignPath(Context context) {
        // Builds the external storage root plus the package name as a path string; nothing here
        // creates that folder.
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + context.getPackageName();
    }

    public static File getPrivateSignPath(Context context) {
        return new File(context.getCacheDir() + "/sing");
    }

    public static File getPrivateSignKeyPath(Context context) {
        return new File(context.getCacheDir() + "/sing_key");
    }

    public static File saveFile(Context context, SignRequest request, String password) {

        String fileName = generateFileName(context, password, request.toString());
        // The shared name links this signature file to the key file that generateFileName has just
        // written under the same name.
        return save(getPrivateSignPath(context), fileName, request.Sign);
    }

    private static File save(File filePath, String fileName, byte[] file) {
        boolean success = true;

        try {
            if (!filePath.exists()) {
                // mkdir makes only the last folder level, which is enough because the app cache
                // folder is its parent.
                success = filePath.mkdir();
            }

            if (success) {

                String fullFileName = filePath + "/" + fileName;

                Logger.log("FullFileName: " + fullFileName);

                File newFile = new File(fullFileName);

                // createNewFile returns false when a file of that name exists, so a duplicate name
                // is logged and null is returned rather than overwriting it.
                if (newFile.createNewFile()) {
                    FileOutputStream fOut = new FileOutputStream(newFile);
                    BufferedOutputStream myOutWriter = new BufferedOutputStream(fOut);
                    myOutWriter.write(file, 0, file.length);
                    myOutWriter.close();

                    fOut.close();

                    Logger.log("File saved on " + filePath);
                    return newFile;

                } else {
                    Logger.log("Cannot create file " + fullFileName);
                }
            } else {
                Logger.log("Cannot create directory " + filePath);
            }
        } catch (Exception e) {
            // Any I/O failure is logged and falls through to the null return, so callers must
            // check for null.
            Logger.log(e.getMessage());
        }
        return null;
    }

    public static ArrayList<File> getFiles(File filePath, String ext) {
        ArrayList<File> inFiles = new ArrayList<>();

        // listFiles gives null for a missing folder or a non-directory, and either case yields an
        // empty list.
        File[] files = filePath.listFiles();
        if (files != null) {
            for (File file : files) {


                if (file.isDirectory()) {
                    // Subfolders are walked recursively, and their files are added to one flat
                    // list using the same suffix filter.
                    inFiles.addAll(getFiles(file, ext));
                } else {
                    if (ext != null) {
                        if (file.getName().endsWith(ext)) {
                            inFiles.add(file);
                        }
                    } else {
                        inFiles.add(file);
                    }
                }
            }
        }
        return inFiles;
    }

    @Deprecated
    public static ArrayList<File> getFiles(Context context) {
        return getFiles(new File(getSignPath(context)), null);
    }

    public static ArrayList<File> getPrivateFiles(Context context) {
        return getFiles(getPrivateSignPath(context), null);
    }

    public static int getCountSign(Context context) {
        // For example, 2 old external files and 3 private ones give 5.
        return getFiles(context).size() + getPrivateFiles(context).size();
    }

    public static String generateFileName(Context context, String password, String data) {
        String res = null;

        try {

            // The request text is encrypted with the password. Element 2 of the result,
            // hex-encoded, becomes the name, and elements 0 and 1 are joined in that order as the
            // key file's contents.
            ArrayList<byte[]> resEncrypt = Cryptography.newEncryptArray(password, data);

            res = Cryptography.toHex(resEncrypt.get(2));

            Logger.log("save salt&iv to " + res);

            ByteBuffer byteBuffer = ByteBuffer.wrap(new byte[resEncrypt.get(0).length + resEncrypt.get(1).length]);
            byteBuffer.put(resEncrypt.get(0)).put(resEncrypt.get(1));

            // A failed key-file save is only logged inside save, and the name is still returned.
            save(getPrivateSignKeyPath(context), res, byteBuffer.array());

            Logger.log("salt&iv saved");
        } catch (Exception e) {
            // If encryption throws, null is returned; an error after the name is built still
            // returns that name.
            Logger.log("Cannot generateFileName error: " + e.getMessage());
        }

        return res;
    }

    @Deprecated
    public static <T extends RequestBase> T getRequest(String password, String fileName, Class<T> requestClass) {
        T resObj = null;
        try {

            // The old scheme decrypts the file name alone with the password, and no key file is
            // read.
            String res = Cryptography.decryptOldEncrypt(password, fileName);

            try {
                resObj = requestClass.newInstance();
                // A JSON parse failure is logged, and the empty instance made just before it is
                // returned.
                resObj = JsonMapper.getInstance().mapper.readValue(res, requestClass);
            } catch (Exception e) {
                Logger.log("Error read json object: " + e.getMessage());
            }
        } catch (Exception e) {
            Logger.log("Error getRequest: " + e.getMessage());
        }

        return resObj;
    }

    public static <T extends RequestBase> T getPrivateRequest(Context context, String password, String fileName, Class<T> requestClass) {
        T resObj = null;
        try {

            File keyFile = new File(getPrivateSignKeyPath(context) + "/" + fileName);

            // init array with file length
            byte[] bytes = new byte[(int) keyFile.length()];
            try {
                //BufferedInputStream - для чтения больших объёмов данных помогает повысить производительность
                BufferedInputStream buf = new BufferedInputStream(new FileInputStream(keyFile));
                // прочитать данные из файла
                buf.read(bytes, 0, bytes.length);
                buf.close();
            } catch (Exception e) {
                Logger.log(e);
            }

            // The key bytes are hex-encoded so they can be prefixed to the hex file name as one
            // string for newDecrypt.
            String saltIV = Cryptography.toHex(bytes);

            Logger.log("get salt&iv from " + fileName);

            // the key file holds salt and iv, the file name holds the encrypted data
            String res = Cryptography.newDecrypt(password, saltIV + fileName);


            try {
                resObj = requestClass.newInstance();
                resObj = JsonMapper.getInstance().mapper.readValue(res, requestClass);
            } catch (Exception e) {
                Logger.log("Error read json object: " + e.getMessage());
            }
        } catch (Exception e) {
            Logger.log("Error getRequest: " + e.getMessage());
        }

        return resObj;
    }

    public static void clear(Context context, String fileName) {
        File file = new File(getPrivateSignKeyPath(context) + "/" + fileName);
        // Only the key file is deleted; delete returns false, which is logged, when the file is
        // missing.
        boolean res = file.delete();
        Logger.log("keyFile " + file.getName() + " deleted " + res);
    }

    public static Bitmap getEmptyBitmap(Context context) {
        Bitmap bmp = null;
        // try-with-resources closes the asset stream even when reading fails.
        try (InputStream inputStream = context.getAssets().open("no_sign.png")) {
            ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

            int bufferSize = 1024;
            byte[] buffer = new byte[bufferSize];

            int len = 0;
            // Copies the asset in 1024-byte chunks until read returns -1 at the end of the stream.
            while ((len = inputStream.read(buffer)) != -1) {
                byteBuffer.write(buffer, 0, len);
            }
            byte[] bitmapdata = byteBuffer.toByteArray();

            // decodeByteArray returns null for bytes that are not a decodable image, and an
            // IOException also leaves null.
            bmp = BitmapFactory.decodeByteArray(bitmapdata, 0, bitmapdata.length);
        } catch (IOException ex) {
            Logger.log("cannot load assets image: " + ex.getMessage());
        }

        return bmp;
    }
}
