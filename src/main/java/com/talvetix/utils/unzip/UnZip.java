/*
 * Extracts every entry of a zip file into a target directory, passing each file through one 16 KiB
 * buffer. Each entry name first loses every pair of consecutive dots. resolveEntryPath then
 * resolves the name against the target and throws an IOException for any result outside it. For
 * file entries, the parent directories are created before writing; directory entries are simply
 * created. The zip stream is closed in a finally block whether extraction completes or fails.
 */
package com.talvetix.utils.unzip;

import android.annotation.SuppressLint;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 자바에서 기본 API를 지원하는 Zip 압축 해제 툴
 *
 * File 객체를 주면 File을 변경한 곳으로 압축을 자동으로 풀어준다.
 */
@SuppressLint("DefaultLocale")
public class UnZip {

    public void unzip(File zippedFile, File dir) throws FileNotFoundException,
            IOException {
        ZipEntry entry;
        int len;
        byte[] buffer = new byte[1024 * 16];

        FileInputStream fis = new FileInputStream(zippedFile);
        ZipInputStream zipIs = new ZipInputStream(fis);
        try {
        entry = zipIs.getNextEntry();

        while (entry != null) {
            if (!entry.isDirectory()) {
                // Zip 계층 삭제 : 경로를 흔드는 행위
                String tempName = entry.getName().replaceAll("\\.{2,2}", "");
                // Dot pairs were removed above, e.g. "../a..b/c" becomes "/ab/c". The name is then
                // resolved inside dir.
                String temp = resolveEntryPath(dir, tempName);
                String fileName = temp.substring(temp.lastIndexOf("/") + 1);
                String fileDir = temp.substring(0, temp.lastIndexOf("/"));

                new File(fileDir).mkdirs();
                File fileName2 = new File(fileDir, fileName);
                fileName2.createNewFile();
                FileOutputStream fos = new FileOutputStream(fileName2);
                try {
                // read returns -1 at the end of the current entry, so this loop copies only that
                // entry's bytes, and the FileOutputStream truncates any existing file.
                while ((len = (zipIs.read(buffer))) > 0) {
                    fos.write(buffer, 0, len);
                }
                } finally {
                fos.close();
                }
                entry = zipIs.getNextEntry();
            } else {
                // Zip 계층 삭제 : 경로를 흔드는 행위
                String tempName = entry.getName().replaceAll("\\.{2,2}", "");
                String temp = resolveEntryPath(dir, tempName);
                new File(temp).mkdirs();
                entry = zipIs.getNextEntry();
                continue;
            }
        }
        } finally {
            zipIs.close();
        }
    }

    private static String resolveEntryPath(File dir, String name) throws IOException {
        String base = dir.getCanonicalPath();
        String target = new File(dir, name).getCanonicalPath();
        // Adding the separator to both sides stops a sibling such as /data/out2 from passing as
        // inside base /data/out, while the base itself is still accepted.
        if (!(target + File.separator).startsWith(base + File.separator)) {
            throw new IOException("Zip entry is outside of the target dir: " + name);
        }
        return target;
    }
}
