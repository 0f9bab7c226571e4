/*
 * Writes and reads a block-based archive. packTar writes a 256-byte block starting with YITAR,
 * walks the directory depth-first writing a 256-byte header per directory and per file (file bytes
 * follow unpadded), and ends with a zero block. extractYitar reads it back with a three-state
 * loop, while extractYitarToDir and extractPackage wrap it so the result lands at the target path
 * through a temporary sibling directory and a rename. A header holds a two-byte version at 0, the
 * name at 2–101, the decimal size at 102–109 and a type digit at 110. The packing methods share
 * the static blockBuffer and the prefix fields set by packTar, so each pack needs packTar to set
 * them first and no other pack running at once.
 */
package com.dorvania.yicamera.facetag;

import android.text.TextUtils;
import android.util.Log;

import com.dorvania.yicamera.util.FileUtil;
import com.syvolin.log.AntsLog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.UUID;

/**
 * Packs directories into YITAR archives and extracts them again.
 */
class YitarUtils {

    /**
     * Leading path cut from every entry name while packing; packTar sets both fields and the
     * header writers read prefixLength.
     */
    public static String dirPrefix = "";
    public static int prefixLength = 0;

    /**
     * Scratch block reused by every writer; each writer zero-fills it before building a block, so
     * bytes from the previous entry don't carry into the next header.
     */
    public static final byte[] blockBuffer = new byte[256];

    /**
     * Returns true when dirpath holds the extracted tree: an empty argument or a missing tar gives
     * false, force removes any existing target first, and any exception from extraction becomes
     * false.
     */
    static public boolean extractPackage(String tarpath, String dirpath, boolean force) {
        if (TextUtils.isEmpty(tarpath) || TextUtils.isEmpty(dirpath)) {
            System.out.println("extractPackage: tarpath or dirpath is null");
            return false;
        }

        File file = new File(tarpath);
        if (!file.exists()) {
            System.out.println("extractPackage: local tar file is not available");
            return false;
        }

        File dir = new File(dirpath);

        if (force) {
            if (dir.exists()) {
                FileUtil.deleteRecursive(dir);
            }
        } else {
            // Without force, an existing directory counts as success unless it is empty, as a
            // failed extraction leaves it.
            String[] names = dir.list();
            if (names != null && names.length > 0) {
                return true;
            }
        }

        int result;
        try {
            result = extractYitarToDir(tarpath, dirpath);
        } catch (Exception e) {
            System.out.println("extractPackage: has exception :");
            e.printStackTrace();
            result = -1;
        }
        return 0 == result;
    }

    /*
     * 解压安装包
     * */
    static public int extractYitarToDir(String tarpath, String dirpath) {
        // Extracts into a fresh sibling directory named by a random UUID, then renames its first
        // non-hidden entry onto dirpath; because packTar names entries relative to the packed
        // directory's parent, that entry is the packed directory itself. Example: dirpath
        // /data/x/models gives a temp dir /data/x/<uuid>/ holding models/, which becomes
        // /data/x/models.
        File file = new File(dirpath);
        String targetDirPath = file.getParentFile().getAbsolutePath() + "/" + UUID.randomUUID().toString() + "/";
        AntsLog.d("FaceTag_Log", "13-----extractYiTarAndRenameTo----tempdir = " + targetDirPath);
        AntsLog.d("FaceTag_Log", "14-----extractYiTarAndRenameTo----tarpath = " + tarpath);
        AntsLog.d("FaceTag_Log", "15-----extractYiTarAndRenameTo----targetFile.getPath() = " + file.getPath());
        File targetDir = new File(targetDirPath);
        // The old target is removed first so the rename can take its name.
        FileUtil.deleteRecursive(file);
        int result;
        try {
            result = YitarUtils.extractYitar(tarpath, targetDirPath);
            AntsLog.d("FaceTag_Log", "19-----result----result = " + result);
            if (result == 0) {
                File[] files = targetDir.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File pathname) {
                        return !pathname.getName().startsWith(".");
                    }
                });
                // The empty directory created on this failure path is what the non-force check in
                // extractPackage detects as not yet extracted.
                if (files == null || files.length <= 0 || !files[0].renameTo(file)) {
                    if (!file.exists()) {
                        file.mkdir();
                    }
                    Log.e("FaceTag_Log", "extractYiTarAndRenameTo: failed  targetPath +" + file.exists());
                    return -1;
                } else {
                    AntsLog.d("FaceTag_Log", "18-----delete----tempDirFile.getPath() = " + targetDir.getPath());
                    FileUtil.deleteRecursive(targetDir);
                }
            }
        } catch (IOException e) {
            result = -1;
            e.printStackTrace();
        } finally {
            // The temp directory is removed on every exit, including a failed rename or an
            // IOException.
            if (targetDir.exists()) {
                FileUtil.deleteRecursive(targetDir);
            }
        }
        return result;
    }

    /**
     * Returns 0 once a read comes up short of a full block, and -1 on a null argument, a missing
     * tar, the third header parse failure, an entry path outside folderpath or a negative
     * remaining size; I/O errors propagate to the caller.
     */
    static public int extractYitar(String tarpath, String folderpath) throws IOException {
        AntsLog.d("FaceTag_Log", "16-----extractYitar----tarpath = " + tarpath);
        AntsLog.d("FaceTag_Log", "17-----extractYitar----folderpath = " + folderpath);

        if (tarpath == null || folderpath == null) {
            System.out.println("tarpath or folderpath cannot be null");
            return -1;
        }

        File tarfile = new File(tarpath);
        if (!tarfile.exists()) {
            System.out.println("tar file doesn't exists");
            return -1;
        }

        int BUFFER_LENGTH = 256;
        final byte[] data = new byte[BUFFER_LENGTH];

        // States: scan blocks for the YITAR block, read a 256-byte entry header, or copy exactly
        // the entry's size in body bytes.
        final int STATE_CHECK_TAR_TAIL = 1, STATE_READ_ENTRY_HEAD = 2, STATE_READ_ENTRY_BODY = 3;

        final int BUFFER_PARSE_LIMIT = 3;
        // Failed parses are counted over the whole archive and never reset; the third one aborts.
        int parse_count = 0;

        // Opens the stream for reading.
        final BufferedInputStream reader = new BufferedInputStream(new FileInputStream(tarfile));

        FileOutputStream writer = null;
        int readsize = BUFFER_LENGTH;
        int fileSize = 0;    // file size left to read
        int curState = STATE_CHECK_TAR_TAIL;

        try {
        // Reading stops at the first read returning fewer bytes than asked, including end of
        // stream.
        while ((reader.read(data, 0, readsize)) == readsize) {
            switch (curState) {
                case STATE_CHECK_TAR_TAIL:
                    // Blocks before the one starting with YITAR are skipped; the output folder is
                    // then made a directory, replacing a plain file of that name.
                    if (isYitarHeader(data)) {
                        File fd = new File(folderpath);
                        if (!fd.exists()) {
                            fd.mkdirs();
                        } else if (!fd.isDirectory()) {
                            FileUtil.deleteRecursive(fd);    // delete the file
                            fd.mkdirs();
                        }
                        // read next block as entry info
                        readsize = BUFFER_LENGTH;
                        curState = STATE_READ_ENTRY_HEAD;
                    } else
                        continue;
                    break;
                case STATE_READ_ENTRY_HEAD:
                    // The trailer block arrives when nothing remains in the stream, so it is
                    // skipped here rather than parsed as an entry.
                    if (reader.available() == 0)
                        continue;
                    EntryHeader eh = parseEntryHeader(data);
                    if (eh == null)
                        if (++parse_count >= BUFFER_PARSE_LIMIT) {
                            System.out.println("cannot parse file for " + BUFFER_PARSE_LIMIT + " times ,quit process");
                            return -1;

                        } else {
                            System.out.println("cannot parse file, parse next BUFFER_LENGTH char");
                            break;    // go on with the next block
                        }
                    if (eh.type == 1) {    // this is dir, create dir as long as possible.
                        // Directories are made with mkdirs and files also create missing parents,
                        // so a file entry does not depend on its directory entry coming first.
                        createDirectory(folderpath, eh.name);
                        break;
                    }
                    // Other types consume only their header block.
                    if (eh.type != 2)    // neither file nor dir, skip it
                        break;
                    fileSize = eh.size;    // we need to read this size of bytes from tar
                    // Bodies are not padded to 256 bytes, so the next header starts right after
                    // the last body byte and readsize shrinks to fit. Example: size 600 reads 256,
                    // 256, then 88.
                    readsize = BUFFER_LENGTH < fileSize ? BUFFER_LENGTH : fileSize;
                    writer = openOutputFile(folderpath, eh.name);
                    if (writer == null) {
                        System.out.println("cannot create file output stream for file " + eh.name);
                        return -1;
                    }
                    curState = STATE_READ_ENTRY_BODY;
                    break;
                case STATE_READ_ENTRY_BODY:
                    if (writer == null) {
                        System.out.println("cannot write to file");
                        return -1;
                    }
                    writer.write(data, 0, readsize);
                    fileSize -= readsize;
                    // A zero-size file also ends here: readsize is 0, the zero-byte read matches,
                    // and the empty file is closed at once.
                    if (fileSize == 0) {
                        writer.flush();
                        writer.close();
                        writer = null;
                        curState = STATE_READ_ENTRY_HEAD;
                        readsize = BUFFER_LENGTH;
                    } else if (fileSize > 0) {
                        readsize = fileSize > BUFFER_LENGTH ? BUFFER_LENGTH : fileSize;    // left size is too large
                    } else {
                        System.out.println("file to read size is negtive, abort");
                        return -1;
                    }
                    break;
                default:
                    System.out.println("unknown state to read");
                    break;
            }
        }
        Log.i("YitarUtils", "extractYitar: succes");
        return 0;
        } finally {
            // Closes a file left open by an early return or an exception.
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            reader.close();
        }
    }

    /**
     * Returns null rather than throwing when the entry resolves outside folder, and extractYitar
     * aborts on null; parent directories are made first.
     */
    private static FileOutputStream openOutputFile(String folder, String file) throws FileNotFoundException {
        String filepath = folder + "/" + file;
        if (!isInsideFolder(folder, filepath)) {
            System.out.println("entry path is outside of folder: " + file);
            return null;
        }
        File f = new File(filepath);
        if (!f.getParentFile().exists())
            f.getParentFile().mkdirs();
        return new FileOutputStream(f);
    }

    /**
     * Out-of-folder names are skipped with a message rather than failing the extraction.
     */
    private static void createDirectory(String folder, String filename) {
        String dirname = folder + "/" + filename;
        if (!isInsideFolder(folder, dirname)) {
            System.out.println("entry path is outside of folder: " + filename);
            return;
        }
        new File(dirname).mkdirs();
    }

    /**
     * Compares canonical paths, so .. segments and symlinks are resolved first; adding the
     * separator stops /d/tx passing for base /d/t, and entry ../x under /d/t resolves to /d/x and
     * is refused.
     */
    private static boolean isInsideFolder(String folder, String path) {
        try {
            String base = new File(folder).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.equals(base) || target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * trim() strips the zero padding from name and size; an empty size field means 0, and a
     * non-numeric size or type makes the whole header null, which the caller counts as a parse
     * failure.
     */
    private static EntryHeader parseEntryHeader(byte[] data) {
        EntryHeader eh;
        try {
            eh = new EntryHeader();
            eh.name = new String(data, 2, 100).trim();
            System.out.println(eh.name);
            eh.size = 0;
            String size = new String(data, 102, 8).trim();
            if (!size.isEmpty())
                eh.size = Integer.valueOf(size);
            eh.type = Integer.valueOf(new String(data, 110, 1));
            return eh;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Only the first five bytes are checked; the rest of the block is ignored.
     */
    static private boolean isYitarHeader(byte[] data) {
        String tarheader = new String(data, 0, 5);
        if (tarheader.startsWith("YITAR"))
            return true;

        return false;
    }

    /**
     * type 1 is a directory and 2 a file, matching the digits the pack side writes at byte 110.
     */
    static class EntryHeader {
        String name;
        int size;
        int type;
    }

    /**
     * Stores the path with prefixLength cut off; names over 100 bytes are refused because they
     * would run into the size field at 102, and the size is written as 0.
     */
    static private int writeDirHeader(String dirname, FileOutputStream dest) throws IOException {
        if (dirname == null || dest == null) {
            System.out.println("dirname or output must not be null\n");
            return -1;
        }
        if (dirname.substring(prefixLength).getBytes().length > 100) {
            System.out.println("dirpath should less than 100\n");
            return -1;
        }

        Log.d("YitarUtils", String.format("write_dir_info_to_tar dirname :%s\n", dirname));

        Arrays.fill(YitarUtils.blockBuffer, (byte) 0);

        //dir tarfile header
        String version = "01";
        System.arraycopy(version.getBytes(), 0, blockBuffer, 0, 2);
        byte[] arrByte = dirname.substring(prefixLength).getBytes();
        int len = arrByte.length;
        System.arraycopy(arrByte, 0, blockBuffer, 2, len);
        //entry size
        version = "0";
        System.arraycopy(version.getBytes(), 0, blockBuffer, 102, 1);
        //entry type
        blockBuffer[110] = String.valueOf(1).getBytes()[0];
        dest.write(blockBuffer, 0, 256);
        return 0;
    }

    /**
     * Writes this directory's header, then its children depth-first, recursing into
     * subdirectories; names starting with a dot are skipped and the first failing child stops the
     * whole walk with -1.
     */
    static private int writeDirToTar(String dirname, FileOutputStream dest) {
        if (dirname == null || dest == null) {
            System.out.println("dir or file must not be null\n");
            return -1;
        }
        File dirf = new File(dirname);

        if (!dirf.exists()) {
            System.out.println(String.format("open dir %s failed \n", dirname));
            return -1;
        }

        Log.d("YitarUtils", String.format("write_dir_to_tar dir path is %s\n", dirname));

        String[] filelist = dirf.list();

        try {
            if (writeDirHeader(dirname, dest) != 0) {
                return -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }

        Log.d("YitarUtils", String.format("write_dir_to_tar dir name is %s\n", dirname));

        for (String child : filelist) {
            if (child.startsWith("."))
                continue;

            String childPath = dirname + "/" + child;
            Log.d("YitarUtils", String.format("write_dir_to_tar find file path: %s\n", childPath));
            File file = new File(childPath);

            if (file.isDirectory()) {
                if (writeDirToTar(childPath, dest) != 0) {
                    return -1;
                }
            } else if (file.isFile()) {
                try {
                    if (writeFileToTar(childPath, dest) != 0) {
                        return -1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return -1;
                }
            } else {
                System.out.println("file type not support  \n");
            }
        }
        return 0;
    }

    //写入tar中一个文件的文件头和数据
    static private int writeFileToTar(String filename, FileOutputStream dest) throws IOException {
        // Writes a header and then the raw bytes with no padding; the recorded size comes from
        // available() at open, and the reader relies on it to find where the body ends.
        FileInputStream fh = null;

        if (filename == null || dest == null) {
            System.out.println("filename or output must not be null\n");
        }

        Log.d("YitarUtils", String.format("write_file_info_to_tar filename :%s\n", filename));

        File file = new File(filename);

        if (!file.exists()) {
            System.out.println(String.format("read file %s failed \n", filename));
            return -1;
        }

        fh = new FileInputStream(file);
        try {
        long size = fh.available();

        Arrays.fill(YitarUtils.blockBuffer, (byte) 0);
        //file tarfile header
        String version = "01";
        System.arraycopy(version.getBytes(), 0, blockBuffer, 0, 2);
        // The length is checked after the prefix cut, matching the 100-byte name field.
        byte[] arrByte = filename.substring(prefixLength).getBytes();
        int len = arrByte.length;
        if (len > 100) {
            System.out.println("filename should less than 100\n");
            return -1;
        }
        System.arraycopy(arrByte, 0, blockBuffer, 2, len);
        //entry size
        version = String.valueOf(size);
        // The size is written as decimal ASCII starting at byte 102.
        System.arraycopy(version.getBytes(), 0, blockBuffer, 102, version.length());
        //entry type
        blockBuffer[110] = String.valueOf(2).getBytes()[0];
        dest.write(blockBuffer, 0, 256);

        Arrays.fill(YitarUtils.blockBuffer, (byte) 0);

        //将源文件内容读向dest
        int read;
        // Content reuses blockBuffer as a copy buffer, and only the bytes actually read are
        // written.
        while ((read = fh.read(blockBuffer, 0, 256)) > 0) {
            Log.d("YitarUtils", "read from file size " + read);
            dest.write(blockBuffer, 0, read);
        }

        return 0;
        } finally {
            fh.close();
        }
    }

    /**
     * Archive start block: YITAR followed by zero padding to 256 bytes.
     */
    static private int writeTarHeader(FileOutputStream dest) throws IOException {
        Log.d("YitarUtils", "write_tar_file_header\n");

        Arrays.fill(YitarUtils.blockBuffer, (byte) 0);

        String tarheader = "YITAR";
        System.arraycopy(tarheader.getBytes(), 0, blockBuffer, 0, tarheader.length());
        dest.write(blockBuffer, 0, 256);

        return 0;
    }

    /**
     * A zero block ends the archive; the reader skips it because no bytes remain after it.
     */
    static private int writeTarTrailer(FileOutputStream dest) throws IOException {
        Log.d("YitarUtils", "write_tar_file_tailer\n");
        Arrays.fill(YitarUtils.blockBuffer, (byte) 0);

        dest.write(blockBuffer, 0, 256);
        return 0;
    }

    /**
     * Packs the directory at filepath into tarpath, naming entries relative to filepath's parent
     * so the archive's top entry is the directory's own name. Example: /sdcard/a/models/ loses its
     * trailing slash, the last slash sits at index 9, dirPrefix becomes /sdcard/a/ with length 10,
     * and entries read models and models/x.bin. A path with no slash past index 0 keeps full
     * names.
     */
    public static int packTar(String filepath, String tarpath) throws IOException {
        if (filepath == null) {
            System.out.println("file path must not be null\n");
            return -1;
        }
        if (tarpath == null) {
            System.out.println("tar path must not be null\n");
            return -1;
        }
        int index = filepath.lastIndexOf('/');
        if (index == filepath.length() - 1) {
            filepath = filepath.substring(0, filepath.length() - 1);
            index = filepath.lastIndexOf('/');
        }
        if (index > 0) {
            dirPrefix = filepath.substring(0, index + 1);
            prefixLength = dirPrefix.length();
        } else {
            dirPrefix = "";
            prefixLength = 0;
        }
        FileOutputStream dest = null;

        try {
            dest = new FileOutputStream(new File(tarpath));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            System.out.println(String.format("open tar path %s failed \n", tarpath));
            return -1;
        }

        try {
            //tar header
            writeTarHeader(dest);

            //dir file block
            if (writeDirToTar(filepath, dest) != 0) {
                // The finally block still closes dest, so a partial archive stays at tarpath.
                return -1;
            }

            //tar footer
            writeTarTrailer(dest);
            dest.flush();
        } finally {
            dest.close();
        }
        return 0;
    }
}
