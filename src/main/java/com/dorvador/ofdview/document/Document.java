/*
 * Wraps one OfdApi engine handle for a single OFD or PDF document. Through it the class opens,
 * renders, selects and searches text, and edits bookmarks, annotations, watermarks, seals,
 * signatures, metadata and attachments; it also splits, merges and saves. Most methods turn their
 * arguments into an input object, serialize it to JSON with GsonUtil, call the matching OfdApi
 * method, and decode the Result's string payload into model classes. Failures are logged and
 * returned as null, false, zero or an empty list. Public page numbers start at 0 and are shifted
 * to the 1-based numbers the engine expects. A static flag, set once the native library accepts
 * the license during an open, gates most calls. A per-instance read/write lock lets queries run
 * together while edits, saves and close run alone.
 */
package com.dorvador.ofdview.document;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.provider.DocumentFile;
import android.text.TextUtils;
import android.util.Base64;

import com.dorvador.api.ExportInvoice;
import com.dorvador.api.OFDStream;
import com.dorvador.api.OfdApi;
import com.dorvador.api.Result;
import com.dorvador.ofdview.document.cmd.Annot;
import com.dorvador.ofdview.document.cmd.Dom;
import com.dorvador.ofdview.document.cmd.Invoice;
import com.dorvador.ofdview.document.cmd.Render;
import com.dorvador.ofdview.document.cmd.Signature;
import com.dorvador.ofdview.document.models.Attachment;
import com.dorvador.ofdview.document.models.ExportImage;
import com.dorvador.ofdview.document.models.OESPlugins;
import com.dorvador.ofdview.document.models.OFDAnnotation;
import com.dorvador.ofdview.document.models.OFDBookMark;
import com.dorvador.ofdview.document.models.OFDColor;
import com.dorvador.ofdview.document.models.OFDRectF;
import com.dorvador.ofdview.document.models.OFDSafety;
import com.dorvador.ofdview.document.models.OFDSemantics;
import com.dorvador.ofdview.document.models.OFDSignature;
import com.dorvador.ofdview.document.models.OFDText;
import com.dorvador.ofdview.document.models.OesCert;
import com.dorvador.ofdview.document.models.OutLine;
import com.dorvador.ofdview.document.models.PageWH;
import com.dorvador.ofdview.document.models.Range;
import com.dorvador.ofdview.document.models.Seal;
import com.dorvador.ofdview.document.models.SealImage;
import com.dorvador.ofdview.document.models.SealInfo;
import com.dorvador.ofdview.document.models.SearchTextLine;
import com.dorvador.ofdview.document.models.SignBase64;
import com.dorvador.ofdview.document.models.VerifyInfo;
import com.dorvador.ofdview.document.models.Watermark;
import com.dorvador.ofdview.document.models.graphic.GraphicUnit;
import com.dorvador.ofdview.document.models.graphic.OFDPath;
import com.dorvador.ofdview.document.util.Config;
import com.dorvador.ofdview.models.ExcelInvoiceTitle;
import com.dorvador.ofdview.models.InvoiceInfo;
import com.dorvador.ofdview.tools.DocumentsUtils;
import com.dorvador.ofdview.tools.GsonUtil;
import com.dorvador.ofdview.tools.LibraryLoader;
import com.dorvador.ofdview.tools.Logger;
import com.dorvador.ofdview.tools.MatrixUtils;
import com.dorvador.ofdview.tools.CommonUtils;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONObject;

/**
 * <p>OFD文档操作类，把OFD文档操作放到这里</p>
 */
public class Document implements Serializable {

    /**
     * Log tag passed to every Logger call in this class, including those in the static helpers.
     */
    private final static String TAG = "OFDDocument";
    /**
     * Engine handle for the open document. Each open, create or stream save puts a fresh OfdApi
     * here after close() has shut the previous one. Nearly every document operation goes through
     * it, so it must be set by an open or create call before those methods are used.
     */
    private OfdApi mAPI;
    /**
     * Static, so it is shared by all Document instances. It becomes true once Dom.Init succeeds
     * inside initLicense and false again in destoryOFDSource. Most methods test it first and
     * return a default value when it is false. Being volatile, a change made by one thread is seen
     * by others without taking any lock.
     */
    private static volatile boolean inited = false;
    /**
     * True only after an open, create or save-and-reopen reported success. close() and any failed
     * open set it back to false.
     */
    private boolean isOpen;
    /**
     * Dirty flag. Edits set it. Successful opens, saves and signing calls clear it. Nothing in
     * this class reads it before writing, so it only informs callers through isModify().
     */
    private boolean isModify;
    /**
     * Source file of a document opened with openFile. save() uses its path and extension to choose
     * how to write back. Buffer, stream and create opens leave it unset, so save() returns false
     * for those unless a stream is held.
     */
    private File mOfdFile;
    /**
     * Set when the document was opened from an OFDStream. While it is non-null, save() writes
     * through saveToOFDStream instead of the file path, and close() closes the stream and clears
     * the field.
     */
    private OFDStream mOfdStream;
    /**
     * Monitor used only by renderUpdatePageBitmap so that those renders run one at a time. new
     * Integer gives each instance its own object, so two documents do not block each other here.
     */
    private Integer renderLock = new Integer(1);
    /**
     * Queries and rendering take the read lock; edits, saves and close take the write lock. The
     * lock is reentrant, so a thread holding the write lock may call close, openFile or
     * getPageCount, which lock again on the same thread. A thread holding only the read lock
     * cannot upgrade to the write lock.
     */
    private ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock();

    /**
     * Nothing is opened here; the static open and createDocument factories build an instance and
     * open or create the document before returning it.
     */
    public Document() {

    }

    /**
     * Returns null for documents opened from a buffer or stream and for created documents, because
     * only openFile sets mOfdFile.
     */
    public String getFilePath() {
        return mOfdFile != null ? mOfdFile.getAbsolutePath() : null;
    }

    /**
     * Estimate from ReentrantReadWriteLock of how many threads are waiting for either the read or
     * the write lock of this document. It reads no document state and can change right after it
     * returns.
     */
    public int getQueueLength() {
        return rwLock.getQueueLength();
    }

    /**
     * 通过文件路径打开文档
     *
     * @param ofd  ofd文件
     * @param type 文件类型OFD | PDF
     * @return 打开的文档
     * @throws IOException 文件错误
     */
    public static Document open(File ofd, String type) throws IOException {
        // isFile is false for directories and missing paths, so only a readable regular file
        // reaches the engine.
        if (!ofd.isFile() || !ofd.canRead()) {
            throw new IOException("File is not readable");
        }
        // The type is logged as given; it may be null, as when mergeDocumentToFile and docSplit
        // open their inputs.
        Logger.debug(TAG, "open:" + ofd.getAbsolutePath() + "   " + type);

        // Both a false return from openFile and an IOException thrown by its license checks reach
        // the caller as IOException, so callers get either an open document or an exception.
        Document document = new Document();
        if (!document.openFile(ofd, type)) {
            throw new IOException("open file failed!");
        }
        return document;
    }

    /**
     * 通过文档buffer打开文档
     *
     * @param buffer
     * @param fileType OFD | PDF
     * @return
     * @throws IOException
     */
    public static Document open(byte[] buffer, String fileType) throws IOException {
        Logger.debug(TAG, "open: buffer");
        // Only a null buffer is rejected here; an empty array is handed to the engine, which
        // decides whether it can be opened.
        if (buffer == null) {
            throw new IOException("ofd buffer is null");
        }

        Document document = new Document();
        // openBuffer keeps no file path, so the returned document can be written only through
        // saveAs or saveToBuffer.
        if (!document.openBuffer(buffer, fileType)) {
            throw new IOException("open buffer failed!");
        }
        return document;
    }

    /**
     * 通过ofd stream对象打开OFD
     *
     * @param ofdStream
     * @param type      OFD | PDF
     * @return
     * @throws IOException
     */
    public static Document open(OFDStream ofdStream, String type) throws IOException {
        Logger.debug(TAG, "open: stream");
        // A null stream is rejected before any license or engine work is done.
        if (ofdStream == null) {
            throw new IOException("ofd ofdStream is null");
        }

        Document document = new Document();

        // openStream upper-cases the type, so a null type fails with NullPointerException on this
        // path rather than with IOException.
        if (!document.openStream(ofdStream, type)) {
            throw new IOException("open ofdStream failed!");
        }
        return document;
    }

    /**
     * 打开本地文件
     *
     * @param ofd
     * @param type
     * @return
     * @throws IOException
     */
    public synchronized boolean openFile(File ofd, String type) throws IOException {
        // initLicense may start the native library on first use. If the license data is missing,
        // or Dom.Init fails, inited stays false and the check below throws. A malformed license
        // string throws from inside initLicense instead.
        initLicense();
        if (!inited) {
            throw new IOException("ofd License not set!");
        }
        // The ofd null check comes after the license check, so a null file with no license set
        // reports the license message.
        if (ofd == null) {
            throw new IOException("file not exist!");
        }

        // Closes whatever this instance already had open, so its stream and engine handle are
        // released before mAPI is replaced with a new OfdApi.
        close();
        mAPI = new OfdApi();

        // Times only the engine open call for the debug log; the elapsed milliseconds are logged
        // with the handle id.
        long startTime = System.currentTimeMillis();
        // The type string is turned into the engine's file-type JSON by GsonUtil; callers such as
        // mergeDocumentToFile pass null and leave the choice to that helper.
        Result result = mAPI.openFile(ofd.getAbsolutePath(), GsonUtil.getFileTypeJson(type));
        if (result == null) {
            Logger.error(TAG, "openFile: result=null");
            return false;
        }
        long endTime = System.currentTimeMillis();
        Logger.debug(TAG, "openFile: cost" + (endTime - startTime) + "  id=" + mAPI.getApiCtx());

        // The file is recorded before the success check, so after a failed open getFilePath still
        // reports this file while isOpen is false. A null result returned earlier and left
        // mOfdFile unchanged.
        mOfdFile = ofd;
        // A successful open starts with a clean dirty flag, since nothing has been edited yet.
        if (result.isSuccess()) {
            isOpen = true;
            isModify = false;
        } else {
            isOpen = false;
            Logger.debug(TAG, "openFile: error " + result.toString());
        }

        return isOpen;
    }

    /**
     * 打开缓存
     *
     * @param buffer
     * @param type
     * @return
     * @throws IOException
     */
    private synchronized boolean openBuffer(byte[] buffer, String type) throws IOException {
        // Same license gate as openFile; the static factory is the only caller shown.
        initLicense();
        if (!inited) {
            throw new IOException("ofd License not set!");
        }

        // Releases any earlier document before the buffer is opened into a new OfdApi.
        close();
        mAPI = new OfdApi();
        // The buffer goes to the engine as is. mOfdFile is not set here, so save() later returns
        // false for this document.
        Result result = mAPI.openFile(buffer, GsonUtil.getFileTypeJson(type));
        if (result == null) {
            Logger.error(TAG, "openBuffer: result=null");
            return false;
        }
        if (result.isSuccess()) {
            isOpen = true;
            isModify = false;
        } else {
            isOpen = false;
            Logger.debug(TAG, "openFileBuffer: error " + result.toString());
        }

        return isOpen;
    }

    /**
     * 打开媒体格式的文档
     *
     * @param ofdStream
     * @param type
     * @return
     * @throws IOException
     */
    private synchronized boolean openStream(OFDStream ofdStream, String type) throws IOException {
        // Same license gate as the other open paths.
        initLicense();
        if (!inited) {
            throw new IOException("ofd License not set!");
        }
        close();
        // The stream is stored before the engine call, so close() can still close it when the open
        // fails.
        mOfdStream = ofdStream;
        mAPI = new OfdApi();
        // Upper-casing normalizes values such as "ofd" to "OFD" before conversion; a null type
        // throws here.
        Result result = mAPI.openFile(mOfdStream, GsonUtil.getFileTypeJson(type.toUpperCase()));
        if (result == null) {
            Logger.error(TAG, "openStream: result=null");
            return false;
        }
        if (result.isSuccess()) {
            isOpen = true;
            isModify = false;
        } else {
            isOpen = false;
            Logger.debug(TAG, "openFileBuffer: error " + result.toString());
        }

        return isOpen;
    }


    /**
     * 创建空白文档
     *
     * @param pages    页数
     * @param width    页面宽度
     * @param height   页面高度
     * @param savePath 保存路径
     * @return
     * @throws IOException
     */
    public static Document createDocument(int pages, float width, float height, String savePath) throws IOException {
        // Guards the only argument check the factory performs before building the instance.
        Logger.debug(TAG, "open: buffer");
        // Only a page count of exactly zero is rejected; every other value is passed on to the
        // engine.
        if (pages == 0) {
            throw new IOException("ofd pages is 0");
        }

        Document document = new Document();
        // newDocument returns false both when the engine rejects the request and when the first
        // save fails; both become IOException.
        if (!document.newDocument(pages, width, height, savePath)) {
            throw new IOException("open buffer failed!");
        }
        return document;
    }

    /**
     * 创建空白文档
     * 1.先创建，保存，并打开
     *
     * @param pages    页数
     * @param width    页面宽度
     * @param height   页面高度
     * @param savePath 保存路径
     * @return
     * @throws IOException
     */
    private synchronized boolean newDocument(int pages, float width, float height, String savePath) throws IOException {
        // The license gate is the same as for opening a file.
        initLicense();
        if (!inited) {
            throw new IOException("ofd License not set!");
        }

        // Any previous document held by this instance is closed first.
        close();
        mAPI = new OfdApi();
        // The page count and the page width and height go to the engine in one CreateDocument
        // input.
        Dom.CreateDocument.Input input = new Dom.CreateDocument.Input();
        input.setCount(pages);
        input.setWidth(width);
        input.setHeight(height);
        // The engine builds the blank pages and is given savePath, which may be empty.
        Result result = mAPI.createDocument(savePath, GsonUtil.toJson(input));
        // With a null result isOpen keeps its earlier value, false for a fresh instance, so
        // createDocument throws.
        if (result == null) {
            Logger.error(TAG, "newDocument: result=null");
        } else if (result.isSuccess()) {
            // 1.1、保存文档
            if (!TextUtils.isEmpty(savePath)) {
                // With a save path the new document is written at once with save(null) and counts
                // as open only if that write succeeds. mOfdFile is not set, so later save() calls
                // on this instance return false; saveAs still works.
                result = mAPI.save(null);
                if (result.isSuccess()) {
                    isOpen = true;
                    isModify = false;
                } else {
                    isOpen = false;
                    Logger.debug(TAG, "newDocument: error " + result.toString());
                }
            } else{
                // With an empty save path the document exists only in the engine and counts as
                // open at once.
                isOpen = true;
                isModify = false;
            }
        } else {
            // A failed create leaves the document closed and logs the engine's message.
            isOpen = false;
            Logger.debug(TAG, "newDocument: error " + result.toString());
        }

        return isOpen;
    }

    /**
     * 初始化证书的依赖库
     *
     * @throws IOException
     */
    private void initLicense() throws IOException {
        // All four conditions must hold before anything is loaded. checkLicense throws IOException
        // instead of returning false for a bad string, so a wrong license stops the open with that
        // message. Missing context or license values skip the block, leave inited false, and the
        // caller then throws its own license message.
        if (Dom.appContext != null && !TextUtils.isEmpty(Dom.LICENSE) && !TextUtils.isEmpty(Dom.LICENSE_VALUE)
                && checkLicense(Dom.appContext, Dom.LICENSE)) {

            // The font configuration is written on every call that passes the license check,
            // including calls after the library is already initialised.
            initFontDir();

            // The native setup runs only while inited is false; later opens skip straight to
            // opening the document.
            if (!inited) {

                // 加载指定路径下的库
                if (!TextUtils.isEmpty(Dom.libraryPath)) {
                    // A library file is loaded only when Dom.libraryPath is set and the file
                    // exists; otherwise this step is skipped without error.
                    File file = new File(Dom.libraryPath);
                    if (file.exists()) {
                        LibraryLoader.load(Dom.appContext, Dom.libraryPath);
                    }
                }

                // The app cache directory is passed to the license setup as its working path.
                String workingPath = Dom.appContext.getCacheDir().getPath();

                Config config = new Config();
                // The default logger and, below, the debug log level follow the same Dom.isLogger
                // switch.
                config.setUseDefaultLogger(Dom.isLogger);
                config.license(workingPath, Dom.LICENSE, Dom.LICENSE_VALUE);

                String oesFileName = "liboes.so";
                // The path is built by replacing "files" in the app files directory with
                // "lib/liboes.so"; for example "/data/app.pkg/files" becomes
                // "/data/app.pkg/lib/liboes.so".
                String oesSo = Dom.appContext.getFilesDir().getAbsolutePath().replace("files", "lib/" + oesFileName);
                String oesVersion = "V4";
                // The signature plugin path and its version string are part of the config JSON;
                // the same pair is registered with OfdApi after a successful init.
                config.signature(oesSo, oesVersion);
                if (Dom.isLogger) {
                    config.log(Config.LogLevel.DEBUG, Dom.isLogger);
                }
                // config.data() is wrapped in a JSONObject so that it is serialized as one JSON
                // string for Dom.Init.
                JSONObject jo = new JSONObject(config.data());
                String json = jo.toString();
                Logger.debug(TAG, "Init : " + json);
                // Dom.Init is called at most until it first succeeds; a failed call leaves inited
                // false, so the next open tries again.
                Result result = Dom.Init(json);
                Logger.debug(TAG, "Init result {" + result + "}");
                // inited is set only after Dom.Init reports success, and only then is the
                // signature plugin path registered with OfdApi.
                if (result.isSuccess()) {
                    inited = true;
                    OfdApi.addOesPluginPath(oesSo, oesVersion);
                } else {
                    // On failure nothing else is done; the calling open method sees inited still
                    // false and throws the license message.
                    Logger.error(TAG, "OFDPlugin Init falied!");
                }
            }
        }
    }

    /**
     * 检测license
     *
     * @param context
     * @param license
     * @return
     * @throws IOException
     */
    private static boolean checkLicense(Context context, String license) throws IOException {
        // An empty license throws at once; TextUtils.isEmpty treats null the same way.
        if (TextUtils.isEmpty(license)) {
            throw new IOException("OFD License is empty!");
        } else if (!license.equals("测试-com.dorvador.sample")) {
            // Every other license is bound to the running app, so the package name must be
            // readable.
            String packageName = context.getPackageName();
            if (TextUtils.isEmpty(packageName)) {
                throw new IOException("get packageName failed!");
            }
            // The license is split on "-". The second field must equal the package name, and an
            // optional third field is an expiry date in yyyyMMdd form. For example
            // "Name-com.example.app" passes only for package com.example.app. With four or more
            // fields no date is checked.
            String[] values = license.split("-");
            int vlen = values.length;

            // A string without any "-" yields a single field and is rejected as invalid.
            if (vlen == 1) {
                throw new IOException("OFD License is invalid!");
            } else if (vlen < 2) {
                throw new IOException("OFD License set failed!");
            } else if (!packageName.equals(values[1])) {
                throw new IOException("applicationId " + packageName + " 匹配失败！");
            } else if (vlen == 3) {
                //use time
                long timeUnlock = CommonUtils.parseDate(values[2], "yyyyMMdd");
                // The expiry moment from CommonUtils.parseDate is compared with the current time
                // in milliseconds; once now is later, the license counts as expired.
                long timeNow = System.currentTimeMillis();
                if (timeNow > timeUnlock) {
                    throw new IOException("OFD License授权过期！");
                }
            }
        }

        // Reaching here means the license string was accepted; every failure above throws rather
        // than returning false.
        return true;
    }

    /**
     * 初始化OFD字体文件目录
     */
    private void initFontDir() {
        // The font configuration text comes from Dom and is written as fonts.conf in a ".fcconfig"
        // folder under CommonUtils.getRootDir().
        String fontConfig = Dom.getFontConfig();
        String fontDirectory = CommonUtils.getRootDir() + "/.fcconfig";
        CommonUtils.writeFile(fontConfig, fontDirectory, "fonts.conf");

        // Font properties are initialised once, guarded by Dom's own flag, while the config file
        // is rewritten every time.
        if (!Dom.isInitFontProperties()) {
            Dom.initFontProperties();
        }
    }

    /**
     * 获取文档页数
     *
     * @return
     */
    public int getPageCount() {
        // A read lock lets the count be read alongside renders and other queries but not during an
        // edit.
        rwLock.readLock().lock();
        try {
            if (!inited) {
                Logger.debug(TAG, "ofd License not set!");
                // Returns 0 when the library is not initialised, so loops over pages do nothing.
                return 0;
            }

            // mAPI must already be set by an open or create call on this instance.
            int pageCount = mAPI.getPageCount();
            Logger.debug(TAG, "getPageCount:" + pageCount);
            return pageCount;
        } finally {
            rwLock.readLock().unlock();
        }
    }

    /**
     * 获取指定页宽度高度
     *
     * @param page
     * @return
     */
    public PageWH getPageInfo(int page, float parentDPI) {
        // Passing false for isContentBox means parentDPI has no effect on this result.
        return getPageInfo(page, false, parentDPI);
    }

    /**
     * 获取指定页宽度高度
     *
     * @param page
     * @return float[] 宽度，高度
     */
    public float[] getPageWH(int page) {
        // A margin of 0 is passed; it matters only for content-box requests, which this path does
        // not make.
        return getPageWH(page, 0);
    }

    /**
     * 获取指定页宽度高度
     *
     * @param page
     * @return float[] 宽度，高度
     */
    public float[] getPageWH(int page, float parentDPI) {
        // Reduces the PageWH to a two-item array {width, height}; null when the page information
        // cannot be read.
        PageWH pageWH = getPageInfo(page, parentDPI);
        if (pageWH != null) {
            float[] whs = new float[2];
            whs[0] = pageWH.getWidth();
            whs[1] = pageWH.getHeight();
            return whs;
        }

        return null;
    }

    /**
     * 获取实际内容大小
     *
     * @param page
     * @param isContentBox
     * @param parentDpi
     * @return
     */
    public PageWH getPageInfo(int page, boolean isContentBox, float parentDpi) {
        // Read lock, as for the other queries.
        rwLock.readLock().lock();
        try {
            if (!inited) {
                Logger.debug(TAG, "ofd License not set!");
                return null;
            }

            // The caller's 0-based page becomes the engine's 1-based page; it is turned back to
            // 0-based when stored in the result.
            page = page + 1;

            Dom.GetPageInfo.Input input = new Dom.GetPageInfo.Input();
            // The content-box flag asks the engine for the bounds of the page content as well as
            // the page size.
            input.setContentBox(isContentBox);
            // Page size and optional content box come back as a JSON string in the Result.
            Result result = mAPI.getPageInfo(page, GsonUtil.toJson(input));
            if (result == null) {
                Logger.error(TAG, "getPageWH: result=null");
                return null;
            }
            if (result.isSuccess()) {
                // The decoded PageWH records the page as 0-based again, matching what the caller
                // passed.
                PageWH whs = GsonUtil.toBean((String) result.getResult(), PageWH.class);
                whs.setPage(page - 1);
                // 获取内容宽高，根据附加宽高调整
                if (isContentBox && whs.getContentBox() != null) {
                    RectF rectF = whs.getContentBox();
                    float left = rectF.left;
                    float top = rectF.top;
                    float right = rectF.right;
                    float bottom = rectF.bottom;
                    left = (left - parentDpi < 0) ? 0 : left - parentDpi;
                    top = (top - parentDpi < 0) ? 0 : top - parentDpi;
                    right = (right + parentDpi > whs.getWidth()) ? whs.getWidth() : right + parentDpi;
                    bottom = (bottom + parentDpi > whs.getHeight()) ? whs.getHeight() : bottom + parentDpi;
                    // set changes the RectF held by whs, so the returned PageWH carries the padded
                    // box.
                    rectF.set(left, top, right, bottom);
                }
                return whs;
            } else {
                Logger.debug(TAG, "getPageWH: error " + result.toString());
            }

            // Engine failures are logged and return null, like the missing-license case.
            return null;
        } finally {
            rwLock.readLock().unlock();
        }
    }

    /**
     * 获取当前页图片(范围渲染), 默认会渲染注释
     *
     * @param page     当前页
     * @param regionF  渲染区域
     * @param dpi      每英寸像素
     * @param scale    缩放比例
     * @return Bitmap
     */
    public Bitmap renderPageBitmap(int page, OFDRectF regionF, float dpi, float scale) throws Exception {
        // This overload renders annotations, as its javadoc says.
        return renderPageBitmap(page, regionF, dpi, scale, true);
    }

    /**
     * 获取当前页图片(范围渲染)
     *
     * @param page        当前页
     * @param regionF     渲染区域
     * @param dpi         每英寸像素
     * @param scale       缩放比例
     * @param isAnnotShow 是否渲染注释
     * @return Bitmap
     */
    public Bitmap renderPageBitmap(int page, OFDRectF regionF, float dpi, float scale, boolean isAnnotShow) throws Exception {
        // No text or background colour override is applied on this path.
        return renderPageBitmap(page, regionF, dpi, scale, null, null, isAnnotShow);
    }

    public Bitmap renderPageBitmap(int page, OFDRectF regionF, float dpi, float scale, String textColor) throws Exception {
        // Text colour only; annotations are rendered.
        return renderPageBitmap(page, regionF, dpi, scale, textColor, null, true);
    }

    public Bitmap renderPageBitmap(int page, OFDRectF regionF, float dpi, float scale, String textColor, String bgColor) throws Exception {
        // Both colour overrides apply and annotations are rendered.
        return renderPageBitmap(page, regionF, dpi, scale, textColor, bgColor, true);
    }

    /**
     * 获取当前页图片(范围渲染)
     *
     * @param page        当前页
     * @param regionF     渲染区域
     * @param dpi         每英寸像素
     * @param scale       缩放比例
     * @param textColor   字体颜色
     * @param bgColor     背景颜色
     * @param isAnnotShow 是否渲染注释
     * @return Bitmap
     */
    public Bitmap renderPageBitmap(int page, OFDRectF regionF, float dpi, float scale,
                                   String textColor, String bgColor, boolean isAnnotShow) throws OutOfMemoryError {
        // Rendering takes only the read lock, so several pages can render at the same time but
        // never during an edit or close.
        rwLock.readLock().lock();
        try {
            if (!inited) {
                Logger.debug(TAG, "ofd License not set!");
                return null;
            }

            // The engine numbers pages from 1.
            page = page + 1;
            // The region is copied in left, top, right, bottom order; a null region sends no
            // region array and leaves the extent to the engine.
            float[] regions = null;
            if (regionF != null) {
                regions = new float[4];
                regions[0] = regionF.left;
                regions[1] = regionF.top;
                regions[2] = regionF.right;
                regions[3] = regionF.bottom;
            }

            long startTime = System.currentTimeMillis();
            // Signatures are drawn in both cases; only the annotation layer is switched by
            // isAnnotShow.
            int renderFlag = isAnnotShow
                    ? Render.RENDER_CONTENTS | Render.RENDER_ANNOTATIONS | Render.RENDER_SIGNATURES
                    : Render.RENDER_CONTENTS | Render.RENDER_SIGNATURES;
            // Page, region, dpi, scale and the layer flags travel together in one RenderPage
            // input.
            Render.RenderPage.Input input = new Render.RenderPage.Input(page, regions, dpi, scale, renderFlag);

            Result result = mAPI.renderPageBitmap(GsonUtil.toJson(input));
            if (result == null) {
                Logger.error(TAG, "renderPageBitmap: result=null");
                return null;
            }
            if (result.isSuccess()) {
                //获取bitmap指针
                long pBmp = (long) result.getResult();
                // On success the Result holds a long pointer to an engine-side bitmap; width,
                // height and pixel bytes are read through that pointer.
                int bw = mAPI.getBitmapWidth(pBmp);
                int bh = mAPI.getBitmapHeight(pBmp);
                Result bufferResult = mAPI.getBitmapBuffer(pBmp);
                byte[] dataBytes = (byte[]) bufferResult.getResult();
                // The engine bitmap is destroyed right after its bytes are copied and before the
                // Android Bitmap is built, so its memory is released even if createBitmap throws
                // OutOfMemoryError.
                mAPI.bitmapDestroy(pBmp);
                // The Android Bitmap is built from the copied bytes at the engine's width and
                // height.
                Bitmap bimg = CommonUtils.createBitmap(dataBytes, bw, bh);

                //背景色
                bimg = CommonUtils.setBackgroundColor(bimg, bgColor);
                //字体颜色
                bimg = CommonUtils.setTextColor(bimg, textColor);

                long endTime = System.currentTimeMillis();
                Logger.debug(TAG, "renderPageBitmap: cost" + (endTime - startTime) + "  id=" + mAPI.getApiCtx());

                return bimg;
            } else {
                // Failures log the 1-based page number that was sent to the engine.
                Logger.debug(TAG, "renderPageBitmap: page=" + page + "  error " + result.toString());
            }

            // Every failure path returns null, so callers must check before drawing.
            return null;
        } finally {
            rwLock.readLock().unlock();
        }
    }

    /**
     * 在renderLock上串行渲染
     *
     * @param page
     * @param regionF
     * @param dpi
     * @param scale
     * @param textColor
     * @param bgColor
     * @param isRenderAnnot
     * @return
     * @throws OutOfMemoryError
     */
    public Bitmap renderUpdatePageBitmap(int page, OFDRectF regionF, float dpi, float scale, String textColor, String bgColor, boolean isRenderAnnot) throws OutOfMemoryError {
        // Holding renderLock makes these calls wait for one another; other renderPageBitmap calls
        // do not take this monitor and still run alongside them under the read lock.
        synchronized (renderLock) {
            return renderPageBitmap(page, regionF, dpi, scale, textColor, bgColor, isRenderAnnot);
        }
    }

    /**
     * 根据矩形区域，获取文本坐标
     *
     * @param pageNo 文档第几页
     * @param rectf  矩形区域
     * @param mode   选择模式
     * @return OFDText 文本信息及文本坐标信息
     */
    public List<OFDText> getDocumentTextInfo(int pageNo, OFDRectF rectf, int mode) {
        // A null selection means the whole page. Its size is read through getPageWH, which takes
        // and releases its own read lock before this method takes one.
        if (rectf == null) {
            float[] page = getPageWH(pageNo);
            if (page == null) {
                // An unreadable page size returns null, while the other failure paths below return
                // a list.
                return null;
            }

            rectf = new OFDRectF(0, 0, page[0], page[1]);
        }

        rwLock.readLock().lock();
        try {
            List<OFDText> ofdTexts = new ArrayList<>();
            // Without a license the method returns an empty list, not null.
            if (!inited) {
                Logger.debug(TAG, "ofd License not set!");
                return ofdTexts;
            }

            // Shifted to the engine's 1-based page for every selectText call below.
            pageNo = pageNo + 1;

            // 1，返回行
            Dom.DocumentTextInfo.Input input = new Dom.DocumentTextInfo.Input();
            // The first query uses the caller's mode and the whole selection rectangle.
            input.setPageIndex(pageNo);
            input.setMode(mode);
            List<OFDRectF> boundary = new ArrayList<>();
            boundary.add(rectf);
            input.setBoundary(boundary);
            String json = GsonUtil.toJson(input);
            Result result = mAPI.selectText(json);
            if (result == null) {
                Logger.error(TAG, "getDocumentTextInfo: result=null");
                return ofdTexts;
            }
            if (result.isSuccess()) {
                String resultString = (String) result.getResult();
                Logger.debug(TAG, "getDocumentTextInfo: " + resultString);
                Dom.DocumentTextInfo.Output output = GsonUtil.toBean(resultString, Dom.DocumentTextInfo.Output.class);
                // A payload that fails to decode gives an empty list.
                if (null == output) {
                    return ofdTexts;
                }
                ofdTexts = output.getOfdTexts();
                if (ofdTexts == null) {
                    return new ArrayList<>();
                }

                // With a single result the edge trimming below is skipped: the text is fetched
                // again in mode 1 (line mode, per the step comment) and that result is returned as
                // is.
                if (ofdTexts.size() == 1) {
                    // 2，只有一项时，改用行模式重新获取
                    input.setMode(1);
                    json = GsonUtil.toJson(input);
                    result = mAPI.selectText(json);
                    if (result.isSuccess()) {
                        resultString = (String) result.getResult();
                        output = GsonUtil.toBean(resultString, Dom.DocumentTextInfo.Output.class);
                        if (null != output) {
                            return output.getOfdTexts();
                        } else {
                            return new ArrayList<>();
                        }
                    } else {
                        return new ArrayList<>();
                    }
                }

                // 3，第一行，左边与选择区域对齐
                OFDRectF rectf_first = ofdTexts.get(0).getBoundary();
                // The first line's boundary object is changed in place: its left edge moves to the
                // selection's left. For example, a first line spanning x 10 to 200 with a
                // selection starting at 30 becomes 30 to 200, so the new query returns only the
                // text from the selection's start.
                rectf_first.left = rectf.left;
                Dom.DocumentTextInfo.Input input_first = new Dom.DocumentTextInfo.Input();
                input_first.setPageIndex(pageNo);
                input_first.setMode(1);
                List<OFDRectF> boundaryfirst = new ArrayList<>();
                boundaryfirst.add(rectf_first);
                input_first.setBoundary(boundaryfirst);
                String json_first = GsonUtil.toJson(input_first);
                // The trimmed first line is queried again in line mode; on success its first item
                // replaces entry 0.
                Result result_first = mAPI.selectText(json_first);
                if (result_first.isSuccess()) {
                    String resultString_first = (String) result_first.getResult();
                    Dom.DocumentTextInfo.Output output_first = GsonUtil.toBean(resultString_first, Dom.DocumentTextInfo.Output.class);
                    if (null != output_first) {
                        ofdTexts.remove(0);
                        ofdTexts.add(0, output_first.getOfdTexts().get(0));
                    }
                }

                // 4，最后一行，右边与选择区域对齐
                OFDRectF rectf_end = ofdTexts.get(ofdTexts.size() - 1).getBoundary();
                // Same for the last line on the right side. A last line spanning 10 to 200 with a
                // selection ending at 120 is queried as 10 to 120, so the text stops where the
                // selection ends.
                rectf_end.right = rectf.right;
                Dom.DocumentTextInfo.Input input_end = new Dom.DocumentTextInfo.Input();
                input_end.setPageIndex(pageNo);
                input_end.setMode(1);
                List<OFDRectF> boundaryend = new ArrayList<>();
                boundaryend.add(rectf_end);
                input_end.setBoundary(boundaryend);
                String json_end = GsonUtil.toJson(input_end);
                Result result_end = mAPI.selectText(json_end);
                if (result_end.isSuccess()) {
                    String resultString_end = (String) result_end.getResult();
                    Dom.DocumentTextInfo.Output output_end = GsonUtil.toBean(resultString_end, Dom.DocumentTextInfo.Output.class);
                    if (null != output_end) {
                        ofdTexts.remove(ofdTexts.size() - 1);
                        // The trimmed last line is appended after the old last entry is removed,
                        // keeping the order of lines.
                        ofdTexts.add(output_end.getOfdTexts().get(0));
                    }
                }
            }

            // The list holds one entry per selected line, from the first query, with first and
            // last possibly replaced by the trimmed results.
            return ofdTexts;
        } finally {
            rwLock.readLock().unlock();
        }
    }

    /**
     * 根据页数添加书签
     *
     * @param pageNo
     * @param bookMarkName 显示的书签名
     * @return
     */
    public boolean addBookMark(int pageNo, String bookMarkName) {
        // Adding a bookmark edits the document, so the write lock keeps renders and queries out
        // until it is done.
        rwLock.writeLock().lock();
        try {
            if (!inited) {
                Logger.debug(TAG, "ofd License not set!");
                return false;
            }
            Logger.debug(TAG, "addBookMark: " + pageNo + "  " + bookMarkName);

            // An empty name is replaced by "第N页" with N = pageNo + 1; for example, pageNo 4 gives
            // "第5页".
            if (TextUtils.isEmpty(bookMarkName)) {
                bookMarkName = "第" + (pageNo + 1) + "页";
            }
            Dom.AddBookMark.Input input = new Dom.AddBookMark.Input();
            // The bookmark points at the engine's 1-based page.
            input.addBookMark(pageNo + 1, bookMarkName);
            Result result = mAPI.addBookmark(GsonUtil.toJson(input));
            if (result == null) {
                Logger.error(TAG, "addBookMark: result=null");
                return false;
            }
            if (!result.isSuccess()) {
                return false;
            }

            // The document is marked dirty only after the engine reports success.
            isModify = true;
        } finally {
            rwLock.writeLock().unlock();
        }

        return true;
    }

    /**
     * 获取所有书签
     *
     * @return
     */
    public List<OFDBookMark> getBookMarks() {
        rwLock.readLock().lock();
        try {
            List<OFDBookMark> bookMarks = new ArrayList<>();
            if (!inited) {
                Logger.debug(TAG, "ofd License not set!");
                return bookMarks;
            }
            Logger.debug(TAG, "getBookMarks: ");

            // An empty input asks the engine for all bookmarks.
            Dom.GetBookMark.Input input = new Dom.GetBookMark.Input();
            Result result = mAPI.getBookmark(GsonUtil.toJson(input));
            if (result == null) {
                Logger.error(TAG, "getBookMarks: result=null");
                return bookMarks;
            }
            if (!result.isSuccess()) {
                return bookMarks;
            }

            String resultS = (String) result.getResult();
            Dom.GetBookMark.Output output = GsonUtil.toBean(resultS, Dom.GetBookMark.Output.class);
            // A failed decode or a missing list gives an empty list rather than null.
            if (null == output || output.getBookmarks() == null) {
                return bookMarks;
            }

            bookMarks = output.getBookmarks();
            return bookMarks;
        } finally {
            rwLock.readLock().unlock();
        }
    }

    /**
     * 根据书签名删除书签
     *
     * @param bookMarkName
     * @return
     */
    public boolean removeBookMark(String bookMarkName) {
        rwLock.writeLock().lock();
        try {
            if (!inited) {
                Logger.debug(TAG, "ofd License not set!");
                return false;
            }
            Logger.debug(TAG, "removeBookMark: " + bookMarkName);

            Dom.RemoveBookMark.Input input = new Dom.RemoveBookMark.Input();
            // One bookmark is removed per call, matched by name.
            input.addBookMarkName(bookMarkName);
            Result result = mAPI.removeBookmark(GsonUtil.toJson(input));
            if (result == null) {
                Logger.error(TAG, "removeBookMark: result=null");
                return false;
            }
            if (result == null) {
                return false;
            }
            if (!result.isSuccess()) {
                return false;
            }

            // Marked dirty only when the engine reports success.
            isModify = true;
        } finally {
            rwLock.writeLock().unlock();
        }

        return true;
    }

    /**
     * 修改书签
     *
     * @param bookMarkName
     * @param newName
     * @return
     */
    public boolean modifyBookMark(String bookMarkName, String newName) {
        rwLock.writeLock().lock();
        try {
            if (!inited) {
                Logger.debug(TAG, "ofd License not set!");
                return false;
            }
            Logger.debug(TAG, "modifyBookMark:" + bookMarkName + "   " + newName);


            Dom.ModifyBookMark.Input input = new Dom.ModifyBookMark.Input();
            // The input pairs the current name with the new one.
            input.addBookMarkName(bookMarkName, newName);
            Result result = mAPI.modifyBookmark(GsonUtil.toJson(input));
            if (result == null) {
                Logger.error(TAG, "modifyBookmark: result=null");
                return false;
            }
            if (result == null)
                return false;
            if (!result.isSuccess()) {
                return false;
            }

            // Marked dirty only when the engine reports success.
            isModify = true;
        } finally {
            rwLock.writeLock().unlock();
        }

        return true;
    }

    /**
     * 添加图片资源
     *
     * @param mediaResourcePath 图片资源文件路径
     * @return int
     */
    public int addResource(String mediaResourcePath) {
        // Write lock, because the resource is added to the document.
        rwLock.writeLock().lock();
        try {
            if (!inited) {
                Logger.debug(TAG, "ofd License not set!");
                return 0;
            }
            Dom.AddResource.Input input = new Dom.AddResource.Input();
            // The resource type is fixed to "Image"; the file at mediaResourcePath supplies the
            // content.
            input.setType("Image");
            input.setFilePath(mediaResourcePath);
            Result result = mAPI.addResource(GsonUtil.toJson(input));
            if (result == null) {
                Logger.error(TAG, "addResource: result=null");
                return 0;
            }

            if (!result.isSuccess()) {
                return 0;
            }

            // The engine's resource id is returned as an int. Every failure returns 0, so callers
            // treat 0 as "not added". isModify is not changed here.
            return (int) result.getResult();
        } finally {
            rwLock.writeLock().unlock();
        }
    }


    /**
     * 获取资源
     *
     * @param resourceId
     * @return byte[]
     */
    public byte[] getResource(long resourceId) {
        // Reading a resource does not change the document, so only the read lock is taken.
        rwLock.readLock().lock();
        try {
            if (!inited) {
                Logger.debug(TAG, "ofd License not set!");
                return null;
            }

            Result result = mAPI.getMediaResource(resourceId);
            if (result == null) {
                Logger.error(TAG, "addResource: result=null");
                return null;
            }

            if (!result.isSuccess()) {
                return null;
            }

            // The resource content comes back as raw bytes; every failure returns null.
            return (byte[]) result.getResult();
        } finally {
            rwLock.readLock().unlock();
        }
    }

    /**
     * Replaces the content of an existing media resource with the file at path and returns whether
     * the engine accepted it. isModify is not changed here.
     */
    public boolean modifyResource(long resourceId, String path) {
        rwLock.writeLock().lock();
        try {
            if (!inited) {
                Logger.debug(TAG, "ofd License not set!");
                return false;
            }
            Dom.ModifyResource.Input input = new Dom.ModifyResource.Input();
            // An empty ModifyResource input is sent next to the id and the replacement file path.
            Result result = mAPI.resetMediaResource(resourceId, path, GsonUtil.toJson(input));
            if (result == null) {
                Logger.error(TAG, "addResource: result=null");
                return false;
            }
            if (result.isSuccess()) {
                return true;
            }
        } finally {
            rwLock.writeLock().unlock();
        }
        // Reached when the engine reports failure; an exception from the engine call would still
        // release the lock through finally.
        return false;
    }

    /**
     * 添加注释
     *
     * @param pageNo
     * @param ofdAnnot
     * @return
     */
    public long addAnnotation(int pageNo, OFDAnnotation ofdAnnot) {
        rwLock.writeLock().lock();
        try {
            if (!inited) {
                Logger.debug(TAG, "ofd License not set!");
                return 0;
            }

            // The whole annotation object, including its appearance and parameters, is serialized
            // for the engine.
            String annotJson = GsonUtil.toJson(ofdAnnot);

            // The engine returns the new annotation id, or 0 when the insert fails. A non-zero id
            // is written back into ofdAnnot so the caller can later modify, move or delete it.
            long id = mAPI.insertAnnot(pageNo + 1, -1, annotJson);
            if (id != 0) {
                ofdAnnot.setId(id);
            }
            Logger.debug(TAG, "addAnnotation:id=" + id + "   error=" + mAPI.getErrorCode());
            // The document is marked dirty even when the id is 0; the engine error code is only
            // logged.
            isModify = true;

            return id;
        } finally {
            rwLock.writeLock().unlock();
        }
    }

    /**
     * 修改注释
     *
     * @param pageNo
     * @param ofdAnnotation
     * @return
     */
    public boolean modifyAnnotation(int pageNo, OFDAnnotation ofdAnnotation) {
        rwLock.writeLock().lock();
        try {
            if (!inited) {
                Logger.debug(TAG, "ofd License not set!");
                return false;
            }
            // The full annotation is serialized again; the engine finds the one to update by page
            // and id.
            String annotStr = GsonUtil.toJson(ofdAnnotation);

            // The id is narrowed to int for this call. The method returns true whatever the engine
            // did; the error code is only logged.
            mAPI.setAnnotByID(pageNo + 1, (int) ofdAnnotation.getId(), annotStr);
            Logger.debug(TAG, "modifyAnnotation:id=" + ofdAnnotation.getId() + "   error=" + mAPI.getErrorCode());
            isModify = true;

            return true;
        } finally {
            rwLock.writeLock().unlock();
        }
    }

    /**
     * 设置注释是否可见
     *
     * @param pageNo
     * @param annotID
     * @param isVisible
     * @return
     */
    public boolean setAnnotationVisible(int pageNo, long annotID, boolean isVisible) {
        rwLock.writeLock().lock();
        try {
            if (!inited) {
                Logger.debug(TAG, "ofd License not set!");
                return false;
            }

            // Only the visible property is sent, so other annotation properties are not part of
            // this call.
            Annot.Visible.Input input = new Annot.Visible.Input();
            input.setVisible(isVisible);
            String annotJson = GsonUtil.toJson(input);
            mAPI.setAnnotPropertiesByID(pageNo + 1, annotID, annotJson);
            Logger.debug(TAG, "setAnnotationVisible:id=" + annotID + "  isVisible=" + isVisible + "   error=" + mAPI.getErrorCode());
            isModify = true;

            // Returns true once the call is made; the engine's error code is logged, not checked.
            return true;
        } finally {
            rwLock.writeLock().unlock();
        }
    }

    /**
     * Matrix转矩阵，通过校正矩阵
     *
     * @param pageNo
     * @param annotID
     * @param matrix
     */
    public void transformAnnot(int pageNo, long annotID, Matrix matrix) {
        rwLock.writeLock().lock();
        try {
            if (!inited) {
                Logger.debug(TAG, "ofd License not set!");
                return;
            }

            // Shifted once to the engine's 1-based page for the transform call.
            pageNo = pageNo + 1;

            float[] matArray = null;
            // MatrixUtils turns the Android Matrix into a CTM array. A null array sends nothing
            // and leaves the document unmarked.
            matArray = MatrixUtils.toCtm(matrix);
            if (matArray != null) {
                StringBuffer sb = new StringBuffer();
                // The values are joined with single spaces and no trailing space; for example {1,
                // 0, 0, 1, 10, 20} becomes "1.0 0.0 0.0 1.0 10.0 20.0".
                for (int i = 0; i < matArray.length; i++) {
                    if (i == matArray.length - 1) {
                        sb.append(matArray[i]);
                    } else {
                        sb.append(matArray[i] + " ");
                    }
                }
                mAPI.transformAnnotByID(pageNo, annotID, sb.toString());
                isModify = true;
            }
        } finally {
            rwLock.writeLock().unlock();
        }
    }

    /**
     * 设置注释颜色
     *
     * @param pageNo
     * @param annotID
     * @param backgroundColor
     */
    public void setAnnotColor(int pageNo, long annotID, int backgroundColor) {
        // The annotation is read first and its whole appearance list is written back through
        // setAnnotAppearance. A missing annotation makes this a no-op.
        OFDAnnotation annot = getOFDAnnotationByID(pageNo, annotID);
        if (annot == null) {
            return;
        }

        List<GraphicUnit> appearances = annot.getAppearance();

        boolean isChange = false;
        // The ARGB colour is split in two: the alpha goes on each graphic unit and the opaque RGB
        // goes on paths. For example 0x80FF0000 gives alphaInt 128 and rgbColor 0xFFFF0000, since
        // Color.rgb always sets full alpha.
        int rgbColor = Color.rgb(Color.red(backgroundColor), Color.green(backgroundColor), Color.blue(backgroundColor));
        int alphaInt = Color.alpha(backgroundColor);
        for (int i = 0; i < appearances.size(); i++) {
            GraphicUnit graphicUnit = appearances.get(i);
            // Every unit gets the alpha, including units that are not paths.
            graphicUnit.setAlpha(alphaInt);

            // Only OFDPath units take the colour; other unit types keep their colours and change
            // only alpha.
            if (graphicUnit instanceof OFDPath) {
                OFDPath ofdPath = ((OFDPath) graphicUnit);
                OFDColor ofdColor = new OFDColor();
                ofdColor.setColor(rgbColor);

                // One OFDColor object is shared by stroke and fill, so both sides get the same
                // RGB.
                ofdPath.setStrokeColor(ofdColor);
                ofdPath.setFillColor(ofdColor);
            }

            // isChange becomes true for any unit, so only an empty appearance list skips the
            // write.
            isChange = true;
        }
        if (isChange) {
            setAnnotAppearance(pageNo, annotID, appearances);
        }
    }

    /**
     * 设置注释是否填充
     *
     * @param pageNo
     * @param annotID
     * @param isFill
     */
    public void setAnnotFill(int pageNo, long annotID, boolean isFill) {
        // 获取注释
        OFDAnnotation annot = getOFDAnnotationByID(pageNo, annotID);
        // A missing annotation makes the call a no-op.
        if (annot == null) {
            return;
        }

        List<GraphicUnit> appearances = annot.getAppearance();

        boolean isChange = false;
        // Only path units are touched; other graphic units stay as they were.
        for (int i = 0; i < appearances.size(); i++) {
            GraphicUnit graphicUnit = appearances.get(i);

            if (graphicUnit instanceof OFDPath) {
                OFDPath ofdPath = ((OFDPath) graphicUnit);

                // The fill colour is copied from the stroke colour even when isFill is false, so
                // turning fill on later shows the outline colour.
                ofdPath.setFill(isFill);
                ofdPath.setFillColor(ofdPath.getStrokeColor());
                // With no path units nothing is written back and the document is not marked.
                isChange = true;
            }
        }
        if (isChange) {
            setAnnotAppearance(pageNo, annotID, appearances);
        }
    }

    /**
     * 设置注释外观
     *
     * @param pageNo
     * @param annotID
     * @param appearances
     */
    public void setAnnotAppearance(int pageNo, long annotID, List<GraphicUnit> appearances) {
        rwLock.writeLock().lock();
        try {
            if (!inited) {
                Logger.debug(TAG, "ofd License not set!");
                return;
            }

            // Shifted to the engine's 1-based page.
            pageNo = pageNo + 1;

            // A null list sends nothing and leaves the document unmarked. Otherwise the full list
            // goes to the engine as one JSON array.
            if (appearances != null) {
                mAPI.setAnnotAppearanceByID(pageNo, annotID, GsonUtil.toJson(appearances));
                isModify = true;
            }
        } finally {
            rwLock.writeLock().unlock();
        }
    }

    /**
     * Adds "locked" = "true" to the annotation's existing parameters and writes the whole map back
     * through setAnnotParameters. Nothing happens when the annotation is not found. The read and
     * the write each take the lock on their own.
     */
    public void lockAnoot(int pageNumber, long annotId) {
        OFDAnnotation ofdAnnotation = getOFDAnnotationByID(pageNumber, annotId);
        if (ofdAnnotation != null) {
            // 1、获取原始参数
            Map<String, String> params = ofdAnnotation.getParameters();
            // An annotation without parameters gets a new map, so the lock flag is its only entry.
            if (params == null) {
                params = new HashMap<>();
            }
            params.put("locked", "true");

            setAnnotParameters(pageNumber, annotId, params);
        }
    }

    /**
     * 修改注释参数
     *
     * @param pageNumber
     * @param annotId
     * @param params
     */
    public void setAnnotParameters(int pageNumber, long annotId, Map<String, String> params) {
        // A null map returns before any lock is taken.
        if (params == null) {
            return;
        }

        rwLock.writeLock().lock();
        try {
            if (!inited) {
                Logger.debug(TAG, "ofd License not set!");
                return;
            }

            // Shifted to the engine's 1-based page.
            pageNumber = pageNumber + 1;

            // 2、修改参数
            String jsonParam = GsonUtil.toJson(params);
            // The whole map is sent as JSON. Callers in this class first read the existing
            // parameters and add to them, so the map they pass holds the full set.
            mAPI.setAnnotParamsByID(pageNumber, annotId, jsonParam);
            isModify = true;
        } finally {
            rwLock.writeLock().unlock();
        }
    }

    /**
     * Stores the connection index and the connected annotation's id as parameters of annotId,
     * keeping its existing parameters. It does the same JSON write as setAnnotParameters, inline.
     * A missing annotation makes it a no-op.
     */
    public void setAnnotConnectInfo(int pageNumber, long annotId, int index, long curAnnotID) {

        OFDAnnotation ofdAnnotation = getOFDAnnotationByID(pageNumber, annotId);
        Map<String, String> params;
        if (ofdAnnotation != null) {
            // 1、获取原始参数
            params = ofdAnnotation.getParameters();
            if (params == null) {
                params = new HashMap<>();
            }
            // Both values are stored as decimal strings; for example index 3 and id 42 become "3"
            // and "42".
            params.put("index", String.valueOf(index));
            params.put("ConnectID", String.valueOf(curAnnotID));
        } else {
            return;
        }

        rwLock.writeLock().lock();
        try {
            if (!inited) {
                Logger.debug(TAG, "ofd License not set!");
                return;
            }

            // Shifted to the engine's 1-based page.
            pageNumber = pageNumber + 1;
            // 2、修改参数
            String jsonParam = GsonUtil.toJson(params);
            mAPI.setAnnotParamsByID(pageNumber, annotId, jsonParam);
            isModify = true;
        } finally {
            rwLock.writeLock().unlock();
        }
    }

    /**
     * 根据页数获取注释列表
     *
     * @param pages
     * @return
     */
    public List<OFDAnnotation> getOFDAnnotationByPages(List<Integer> pages) {
        Logger.debug(TAG, "getOFDAnnotationbyPages: ");
        List<OFDAnnotation> annotations = new ArrayList<>();
        // A null or empty list means every page, 0 to getPageCount() − 1. Listed pages are 0-based
        // and are read in the given order; a page listed twice adds its annotations twice.
        if (pages == null || pages.size() == 0) {
            int count = getPageCount();
            for (int i = 0; i < count; i++) {
                List<OFDAnnotation> pageAnnotations = getOFDAnnotationByPage(i);
                annotations.addAll(pageAnnotations);
            }
        } else {
            for (int i = 0; i < pages.size(); i++) {
                List<OFDAnnotation> pageAnnotations = getOFDAnnotationByPage(pages.get(i));
                annotations.addAll(pageAnnotations);
            }
        }

        // Each page is read through its own locked calls, so the combined list is not one snapshot
        // of the document.
        return annotations;
    }

    /**
     * 获取注释数量
     *
     * @param pageNo
     * @return
     */
    public int getOFDAnnotationCount(int pageNo) {
        rwLock.readLock().lock();
        try {
            if (!inited) {
                Logger.debug(TAG, "ofd License not set!");
                return 0;
            }

            // The caller's 0-based page is shifted for the engine.
            return mAPI.getAnnotCount(pageNo + 1);
        } finally {
            rwLock.readLock().unlock();
        }
    }

    /**
     * 获取页面注释列表
     *
     * @param pageNo
     * @return
     */
    public List<OFDAnnotation> getOFDAnnotationByPage(int pageNo) {
        // The count and each annotation are read under separate read locks.
        int annotCount = getOFDAnnotationCount(pageNo);
        Logger.debug(TAG, "getOFDAnnotationByPage: annotCount=" + annotCount);
        List<OFDAnnotation> annotationList = new ArrayList<>();
        // Annotation indexes are 1-based, so the loop runs from 1 to the count. Indexes the engine
        // cannot return are skipped.
        for (int i = 1; i <= annotCount; i++) {
            OFDAnnotation ofdAnnotation = getOFDAnnotationByIndex(pageNo, i);
            if (ofdAnnotation != null) {
                annotationList.add(ofdAnnotation);
            }
        }
        // The list is reversed, so the highest engine index comes first; indexes 1, 2, 3 are
        // returned as 3, 2, 1.
        Collections.reverse(annotationList);
        return annotationList;
    }

    /**
     * 获取注释
     *
     * @param pageNo
     * @param annotIndex
     * @return
     */
    public OFDAnnotation getOFDAnnotationByIndex(int pageNo, int annotIndex) {
        Logger.debug(TAG, "getOFDAnnotationByIndex: page=" + pageNo + "  annotIndex=" + annotIndex);
        rwLock.readLock().lock();
        try {
            if (!inited) {
                Logger.debug(TAG, "ofd License not set!");
                return null;
            }
            pageNo = pageNo + 1;
            // Only the page is shifted; annotIndex is passed as given and is 1-based.
            Result result = mAPI.getAnnotByIndex(pageNo, annotIndex);
            if (result == null) {
                Logger.error(TAG, "getOFDAnnotationByIndex: result=null");
                return null;
            }
            if (!result.isSuccess()) {
                return null;
            }
            String annotString = (String) result.getResult();

            // A payload that fails to decode gives null.
            OFDAnnotation ofdAnnotation = GsonUtil.toBean(annotString, OFDAnnotation.class);
            if (ofdAnnotation == null) {
                return null;
            }
            // The page is stored 0-based on the result, matching what the caller passed.
            ofdAnnotation.setPage(pageNo - 1);
            return ofdAnnotation;
        } finally {
            rwLock.readLock().unlock();
        }
    }

    /**
     * 获取注释组
     *
     * @param pageNo
     * @return
     */
    public List<GraphicUnit> getAVIActions(int pageNo) {
        Logger.debug(TAG, "getAVIActions: page=" + pageNo);
        rwLock.readLock().lock();
        try {
            // Callers must handle two empty results. A missing license or a null Result gives
            // null; an engine failure or an undecodable payload gives an empty list.
            List<GraphicUnit> graphicUnitList = new ArrayList<>();
            if (!inited) {
                Logger.debug(TAG, "ofd License not set!");
                return null;
            }
            // Shifted to the engine's 1-based page.
            pageNo = pageNo + 1;
            Result result = mAPI.getAVIActions(pageNo);
            if (result == null) {
                Logger.error(TAG, "getAVIActions: result=null");
                return null;
            }
            if (!result.isSuccess()) {
                return graphicUnitList;
            }
            String resultString = (String) result.getResult();

            Dom.GetActions.Output output = GsonUtil.toBean(resultString, Dom.GetActions.Output.class);
            if (output == null) {
                return graphicUnitList;
            }
            // The decoded appearance list is returned as the output holds it.
            graphicUnitList = output.getAppearance();
            return graphicUnitList;
        } finally {
            rwLock.readLock().unlock();
        }

    }

    /**
     * 根据注释nameId,查找注释对象
     *
     * @param nameId 注释参数中的name
     * @return
     */
    public OFDAnnotation getOFDAnnotationByNameId(String nameId) {
        // Each lookup loads every annotation on every page, so its cost grows with the size of the
        // document.
        List<OFDAnnotation> annotationList = getOFDAnnotationByPages(null);
        if (annotationList == null || annotationList.size() == 0) {
            return null;
        }
        OFDAnnotation annotationResult = null;
        for (OFDAnnotation annotation : annotationList) {
            Map<String, String> annotationParams = annotation.getParameters();
            if (annotationParams == null) {
                continue;
            }
            // The match is on the "name" parameter compared with CommonUtils.isEqual. The first
            // match wins, in page order, with each page's list reversed.
            String annotationNameId = annotationParams.get("name");
            if (CommonUtils.isEqual(annotationNameId, nameId)) {
                annotationResult = annotation;
                break;
            }
        }
        return annotationResult;
    }

    /**
     * 删除NameId的注释
     * @param nameID
     * @return
     */
    public boolean deleteAnnotationByNameId(String nameID) {
        OFDAnnotation ofdAnnotation = getOFDAnnotationByNameId(nameID);
        // An id of 0 counts as no annotation. The page stored on the found object is already
        // 0-based, as deleteAnnotation expects.
        if (ofdAnnotation != null && ofdAnnotation.getId() != 0) {
            return deleteAnnotation(ofdAnnotation.getPage(), ofdAnnotation.getId());
        }
        return false;
    }

    /**
     * 获取注释
     *
     * @param pageNo
     * @param annotID
     * @return
     */
    public OFDAnnotation getOFDAnnotationByID(int pageNo, long annotID) {
        Logger.debug(TAG, "getOFDAnnotationByID: page=" + pageNo + "  annotID=" + annotID);
        rwLock.readLock().lock();
        try {
            if (!inited) {
                Logger.debug(TAG, "ofd License not set!");
                return null;
            }
            // Shifted to the engine's 1-based page.
            pageNo = pageNo + 1;
            Result result = mAPI.getAnnotByID(pageNo, annotID);
            if (result == null) {
                Logger.error(TAG, "getOFDAnnotationByID: result=null");
                return null;
            }
            if (!result.isSuccess()) {
                return null;
            }
            String annotString = (String) result.getResult();

            // The annotation's JSON is decoded into an OFDAnnotation; undecodable text gives null.
            OFDAnnotation ofdAnnotation = GsonUtil.toBean(annotString, OFDAnnotation.class);
            if (ofdAnnotation == null) {
                return null;
            }
            // The page is stored 0-based, the same number the caller passed.
            ofdAnnotation.setPage(pageNo - 1);
            return ofdAnnotation;
        } finally {
            rwLock.readLock().unlock();
        }
    }

    /**
     * 获取页号
     * @param pageId
     * @return 从0开始的页号，未初始化时为-1
     */
    public int getPageIndexByPageID(int pageId) {
        Logger.debug(TAG, "getPageIndexByPageID: pageid=" + pageId);
        rwLock.readLock().lock();
        try {
            if (!inited) {
                Logger.debug(TAG, "ofd License not set!");
                // -1 marks "not initialised", as the javadoc states.
                return -1;
            }

            int pageIdx = mAPI.getPageIndexByPageID(pageId);
            // The engine's 1-based index becomes 0-based; for example an engine index 3 is
            // returned as 2.
            return pageIdx - 1;
        } finally {
            rwLock.readLock().unlock();
        }
    }

    /**
     * 删除注释
     *
     * @param pageNo
     * @param annotID
     * @return
     */
    public boolean deleteAnnotation(int pageNo, long annotID) {
        rwLock.writeLock().lock();
        try {
            if (!inited) {
                Logger.debug(TAG, "ofd License not set!");
                return false;
            }

            Logger.debug(TAG, "deleteOFDAnnotationByID: " + pageNo + "   " + annotID);
            // The engine call's outcome is not checked; once inited, the method returns true and
            // marks the document dirty.
            mAPI.removeAnnotByID(pageNo + 1, annotID);
            isModify = true;

            return true;
        } finally {
            rwLock.writeLock().unlock();
        }
    }

    /**
     * 删除文档页
     *
     * @param pageNo 文档第几页，从0开始
     * @return
     */
    public boolean deleteDocPage(int pageNo) {
        // Wraps the single 0-based page in a list for deleteDocPages.
        List<Integer> pages = new ArrayList<>();
        pages.add(pageNo);
        return deleteDocPages(pages);
    }

    /**
     * 删除文档页
     *
     * @param pages 文档页数，从0开始
     * @return
     */
    public boolean deleteDocPages(List<Integer> pages) {
        Range range = new Range();
        // A null or empty list means every page, 0 to getPageCount() − 1.
        if (pages == null || pages.size() == 0) {
            range.add(0, getPageCount() - 1);
        } else {
            // LinkedHashSet drops repeated pages and the sort puts them in ascending order; for
            // example [3, 1, 3] becomes [1, 3] before it is added to the Range.
            LinkedHashSet<Integer> hashSet = new LinkedHashSet<>(pages);
            List<Integer> uniquePages = new ArrayList<>(hashSet);//移除重复页数
            Collections.sort(uniquePages);
            for (int i = 0; i < uniquePages.size(); i++) {
                range.add(uniquePages.get(i));
            }
        }
        // The page count above is read without the write lock; the write lock covers only building
        // the string and the removal.
        rwLock.writeLock().lock();
        try {
            if (!inited) {
                Logger.debug(TAG, "ofd License not set!");
                return false;
            }

            String rangeString = range.getRange();
            Logger.debug(TAG, "deleteDocPages: " + rangeString);

            // An empty range string returns false without calling the engine.
            if (TextUtils.isEmpty(rangeString)) {
                return false;
            }

            Result result = mAPI.removePages(range.getRange());
            if (result == null) {
                Logger.error(TAG, "deleteDocPages: result=null");
                return false;
            }
            if (!result.isSuccess()) {
                Logger.debug(TAG, "deleteDocPages: error");
                return false;
            }

            // Marked dirty only after the engine removed the pages.
            isModify = true;
        } finally {
            rwLock.writeLock().unlock();
        }

        return true;
    }

    /**
     * 添加图片水印
     *
     * @param x              水印左基准点坐标
     * @param y              水印上基准点坐标
     * @param opacity        水印透明度
     * @param rotate         旋转角度
     * @param defalutWidth   水印宽
     * @param defalutHeight  水印高
     * @param imageFilePath  水印图片资源路径
     * @param pages          添加那些页
     */
    public void addWaterMark(float x, float y, int opacity, int rotate, float defalutWidth, float defalutHeight, String imageFilePath, List<Integer> pages) {
        // The coordinates become strings through String.valueOf; for example 12.5f becomes "12.5".
        addWaterMark(String.valueOf(x), String.valueOf(y), opacity, rotate, defalutWidth, defalutHeight, imageFilePath, pages);
    }

    /**
     * 添加图片水印
     *
     * @param x              水印左基准点坐标
     * @param y              水印上基准点坐标
     * @param opacity        水印透明度
     * @param rotate         旋转角度
     * @param defalutWidth   水印宽
     * @param defalutHeight  水印高
     * @param imageFilePath  水印图片资源路径
     * @param pages          添加那些页
     */
    public void addWaterMark(String x, String y, int opacity, int rotate, float defalutWidth, float defalutHeight, String imageFilePath, List<Integer> pages) {
        Logger.debug(TAG, "addWaterMark: ");
        // The whole watermark build and engine call run under the write lock.
        rwLock.writeLock().lock();
        try {
            if (!inited) {
                Logger.debug(TAG, "ofd License not set!");
                return;
            }

            //图像
            Watermark ofdWaterMark = new Watermark();
            // An image watermark is always visible and printable; the image file path supplies its
            // content.
            ofdWaterMark.setType(Watermark.WatermarkType.Image);
            ofdWaterMark.setX(x);
            ofdWaterMark.setY(y);
            ofdWaterMark.setOpacity(opacity);
            ofdWaterMark.setVisible(true);
            ofdWaterMark.setPrint(true);
            ofdWaterMark.setWidth(defalutWidth);
            ofdWaterMark.setHeight(defalutHeight);
            ofdWaterMark.setRotate(rotate);
            ofdWaterMark.setImageFile(imageFilePath);

            Annot.AddWatermark.Input input = new Annot.AddWatermark.Input();
            Range range = new Range();
            // Empty or null pages means every page. getPageCount takes the read lock while this
            // thread holds the write lock, which ReentrantReadWriteLock allows for the same
            // thread.
            if (pages == null || pages.size() == 0) {
                range.add(0, getPageCount() - 1);
            } else {
                // Pages are added as given, without the dedupe and sort that deleteDocPages
                // applies.
                for (int i = 0; i < pages.size(); i++) {
                    range.add(pages.get(i));
                }
            }
            input.setWatermark(range, ofdWaterMark);
            Result result = mAPI.addWatermark(GsonUtil.toJson(input));
            if (result == null) {
                Logger.error(TAG, "addWaterMark: result=null");
                return;
            }

            // Marked dirty only on success; failures are logged and not reported to the caller.
            if (result.isSuccess()) {
                isModify = true;
            } else {
                Logger.debug(TAG, "addWaterMark: error " + result.toString());
            }
        } finally {
            rwLock.writeLock().unlock();
        }
    }

    /**
     * 添加文字水印
     *
     * @param x       水印左基准点坐标
     * @param y       水印上基准点坐标
     * @param opacity 水印透明度
     * @param rotate  旋转角度
     * @param isBold  是否加粗
     * @param color   字体颜色
     * @param isItalic  是否斜体
     * @param fontSize  字体大小
     * @param text
     * @param pages
     */
    public void addWaterMark(float x, float y, int opacity, int rotate, boolean isBold, int color, boolean isItalic, int fontSize, String text, List<Integer> pages) {
        // Float coordinates become strings through String.valueOf before the text overload runs.
        addWaterMark(String.valueOf(x), String.valueOf(y), opacity, rotate, isBold, color, isItalic, fontSize, text, pages);
    }

    /**
     * 添加文字水印
     *
     * @param x       水印左基准点坐标
     * @param y       水印上基准点坐标
     * @param opacity 水印透明度
     * @param rotate  旋转角度
     * @param isBold  是否加粗
     * @param color   字体颜色
     * @param isItalic  是否斜体
     * @param fontSize  字体大小
     * @param text
     * @param pages
     */
    public void addWaterMark(String x, String y, int opacity, int rotate, boolean isBold, int color, boolean isItalic, int fontSize, String text, List<Integer> pages) {
        rwLock.writeLock().lock();
        try {
            Logger.debug(TAG, "addWaterMark: ");
            if (!inited) {
                Logger.debug(TAG, "ofd License not set!");
                return;
            }

            //文字
            Watermark ofdWaterMark = new Watermark();
            // A text watermark is always visible and printable.
            ofdWaterMark.setType(Watermark.WatermarkType.Text);
            ofdWaterMark.setX(x);
            ofdWaterMark.setY(y);
            ofdWaterMark.setOpacity(opacity);
            ofdWaterMark.setVisible(true);
            ofdWaterMark.setPrint(true);
            // The font name is fixed; the caller picks only size, bold, italic and colour.
            ofdWaterMark.setFontName("宋体");
            ofdWaterMark.setFontSize(fontSize);
            ofdWaterMark.setBold(isBold);
            ofdWaterMark.setItalic(isItalic);
            // The int ARGB colour becomes a hex string through CommonUtils.toHexColor.
            String fontColor = CommonUtils.toHexColor(color);
            ofdWaterMark.setForeColor(fontColor);
            ofdWaterMark.setText(text);
            ofdWaterMark.setRotate(rotate);

            Range range = new Range();
            // Empty or null pages means every page; the page count is read under the held write
            // lock.
            if (pages == null || pages.size() == 0) {
                range.add(0, getPageCount() - 1);
            } else {
                for (int i = 0; i < pages.size(); i++) {
                    range.add(pages.get(i));
                }
            }

            Annot.AddWatermark.Input input = new Annot.AddWatermark.Input();
            input.setWatermark(range, ofdWaterMark);
            Result result = mAPI.addWatermark(GsonUtil.toJson(input));
            if (result == null) {
                Logger.error(TAG, "addWaterMark: result=null");
                return;
            }

            if (result.isSuccess()) {
                // Marked dirty only on success.
                isModify = true;
            } else {
                Logger.debug(TAG, "addWaterMark: error " + result.toString());
            }
        } finally {
            rwLock.writeLock().unlock();
        }
    }

    /**
     * 创建签章
     *
     * @param x         签章名称中心点横坐标
     * @param y         签章名称中心点纵坐标
     * @param width     签章名称显示宽度
     * @param text      签章名称
     * @param page      指定那页盖章
     * @param fontColor 签章名称字体颜色：默认黑色
     * @param opacity   透明度
     * @param markString DERIVE参数
     * @param oesName   OES名称
     * @param sealName  印章索引
     * @param password  证书密码
     * @return
     */
    public boolean signatureSign(float x, float y, float width, String text, int page, String fontColor, int opacity, String markString, String oesName, String sealName, String password) {
        // The Paint only measures the caption; nothing is drawn with it. Skew and fake bold are
        // set before measuring.
        Paint paint = new Paint();
        paint.setTextSkewX(0.5f);
        paint.setFakeBoldText(true);

        // 50pt对应的毫米数
        float markSize = 17.63889f;
        // The size matches 50 points in millimetres: 50 × 25.4 / 72 ≈ 17.63889.
        paint.setTextSize(markSize);
        Paint.FontMetrics contentPaintFm = paint.getFontMetrics();
        // The base line cancels out: fontHeight is metrics.bottom − metrics.top whatever x is. top
        // is negative and bottom positive, so the height is their spread.
        float baseLine = x;
        float topLine = baseLine + contentPaintFm.top;
        float bottomLine = baseLine + contentPaintFm.bottom;
        float fontHeight = bottomLine - topLine;
        // Caption width at the measuring size, used to centre the caption on x.
        float textWidth = paint.measureText(text);

        // Turns the centre point into a top-left corner. For example, with x = 100, y = 50, a text
        // width of 40 and a font height of 20, the corner becomes (80, 40).
        x = x - textWidth / 2;
        y = y - fontHeight / 2;

        // Negative corners are clamped to 0, so a caption near the top or left edge starts at the
        // page edge.
        if (x < 0) x = 0;
        if (y < 0) y = 0;
        return signatureSign(String.valueOf(x), String.valueOf(y), width, text, page, fontColor, opacity, markString, oesName, sealName, password);
    }

    /**
     * 创建签章
     *
     * @param x         签章左坐标
     * @param y         签章上坐标
     * @param width     签章名称显示宽度
     * @param text      签章名称
     * @param page      指定那页盖章
     * @param fontColor 签章名称字体颜色：默认黑色
     * @param opacity   透明度
     * @param markString DERIVE参数
     * @param oesName   OES名称
     * @param sealName  印章索引
     * @param password  证书密码
     *
     * @return
     */
    public boolean signatureSign(String x, String y, float width, String text, int page, String fontColor, int opacity, String markString, String oesName, String sealName, String password) {
        // Signing changes the document, so it runs under the write lock.
        rwLock.writeLock().lock();
        try {
            Logger.debug(TAG, "signatureSign: ");
            if (!inited) {
                Logger.debug(TAG, "ofd License not set!");
                return false;
            }

            // The caption's font size in points, matching the 50pt used for measuring in the float
            // overload.
            int pt = 50;

            //文字
            Watermark markWatermark = new Watermark();
            markWatermark.setType(Watermark.WatermarkType.Text);
            markWatermark.setX(x);
            markWatermark.setY(y);
            markWatermark.setWidth(width);
            markWatermark.setOpacity(opacity);
            markWatermark.setVisible(true);
            markWatermark.setPrint(true);
            markWatermark.setFontName("宋体");
            markWatermark.setFontSize(pt);
            markWatermark.setBold(false);
            markWatermark.setItalic(false);
            // An empty colour falls back to black "#000000".
            markWatermark.setForeColor(TextUtils.isEmpty(fontColor) ? "#000000" : fontColor);
            markWatermark.setText(text);
            // The caller's markString is stored as the caption's "DERIVE" parameter.
            markWatermark.putParameter("DERIVE", markString);

            Signature.Sign.Input input = new Signature.Sign.Input();
            Range range = new Range();
            // The page is added to the Range as the caller passed it.
            range.add(page);
            input.setWatermark(range, markWatermark);

            // The same single-page range serves as the caption's placement and the page range to
            // sign.
            input.setPageRange(range);
            input.setOesName(oesName);
            input.setSealId(sealName);//印章索引
            input.setPassword(password);
            // This overload sends the caption watermark with sign set to true; the coordinate-only
            // overload sets it to false.
            input.setSign(true);

            Result result = mAPI.sign(GsonUtil.toJson(input));
            if (result == null) {
                Logger.error(TAG, "signatureSign: result=null");
                return false;
            }
            if (result.isSuccess()) {
                // A successful sign clears the dirty flag.
                isModify = false;
                return true;
            } else {
                Logger.debug(TAG, "signatureSign: error " + result.toString());
            }

            return false;
        } finally {
            rwLock.writeLock().unlock();
        }
    }

    /**
     * 创建签章
     *
     * @param x         签章左坐标
     * @param y         签章上坐标
     * @param width     签章名称显示宽度
     * @param text      签章名称
     * @param pages     指定那些页盖章
     * @param fontColor 签章名称字体颜色：默认黑色
     * @param opacity   透明度
     * @param markString DERIVE参数
     * @param oesName   OES名称
     * @param sealName  印章索引
     * @param password  证书密码
     *
     * @return
     */
    public boolean signatureSign(String x, String y, float width, String text, List<Integer> pages, String fontColor, int opacity, String markString, String oesName, String sealName, String password) {
        // Same as the single-page overload, but for a list of pages.
        rwLock.writeLock().lock();
        try {
            Logger.debug(TAG, "signatureSign: ");
            if (!inited) {
                Logger.debug(TAG, "ofd License not set!");
                return false;
            }

            int pt = 50;

            //文字
            Watermark markWatermark = new Watermark();
            markWatermark.setType(Watermark.WatermarkType.Text);
            markWatermark.setWidth(width);
            markWatermark.setX(x);
            markWatermark.setY(y);
            markWatermark.setOpacity(opacity);
            markWatermark.setVisible(true);
            markWatermark.setPrint(true);
            markWatermark.setFontName("宋体");
            markWatermark.setFontSize(pt);
            markWatermark.setBold(false);
            markWatermark.setItalic(false);
            // An empty colour falls back to black.
            markWatermark.setForeColor(TextUtils.isEmpty(fontColor) ? "#000000" : fontColor);
            markWatermark.setText(text);
            markWatermark.putParameter("DERIVE", markString);

            Signature.Sign.Input input = new Signature.Sign.Input();
            Range range = new Range();
            // Empty or null pages means every page; the count is read under the held write lock.
            if (pages == null || pages.size() == 0) {
                range.add(0, getPageCount() - 1);
            } else {
                for (int i = 0; i < pages.size(); i++) {
                    range.add(pages.get(i));
                }
            }
            input.setWatermark(range, markWatermark);

            input.setPageRange(range);
            input.setOesName(oesName);
            input.setSealId(sealName);//印章索引
            input.setPassword(password);
            input.setSign(true);

            Result result = mAPI.sign(GsonUtil.toJson(input));
            if (result == null) {
                Logger.error(TAG, "signatureSign: result=null");
                return false;
            }
            if (result.isSuccess()) {
                // A successful sign clears the dirty flag.
                isModify = false;
                return true;
            } else {
                Logger.debug(TAG, "signatureSign: error " + result.toString());
            }

            return false;
        } finally {
            rwLock.writeLock().unlock();
        }
    }

    /**
     * 在指定坐标签章
     * @param x         签章左坐标
     * @param y         签章上坐标
     * @param page      指定那页盖章
     * @param oesName   OES名称
     * @param sealName  印章索引
     * @param password  证书密码
     * @return
     */
    public boolean signatureSign(float x, float y, int page, String oesName, String sealName, String password) {
        // Wraps the single page in a list for the list overload.
        List<Integer> pagesList = new ArrayList<>();
        pagesList.add(page);
        return signatureSign(x, y, pagesList, oesName, sealName, password);
    }

    /**
     * 在指定坐标签章
     * @param x         签章左坐标
     * @param y         签章上坐标
     * @param pages     添加那些页（不选择添加到所有页）
     * @param oesName   OES名称
     * @param sealName  印章索引
     * @param password  证书密码
     * @return
     */
    public boolean signatureSign(float x, float y, List<Integer> pages, String oesName, String sealName, String password) {
        // Places the seal at the given coordinates without any caption watermark.
        rwLock.writeLock().lock();
        try {
            Logger.debug(TAG, "signatureSign: ");
            if (!inited) {
                Logger.debug(TAG, "ofd License not set!");
                return false;
            }
            Signature.Sign.Input input = new Signature.Sign.Input();

            Range range = new Range();
            // Empty or null pages means every page, counted under the held write lock.
            if (pages == null || pages.size() == 0) {
                range.add(0, getPageCount() - 1);
            } else {
                for (int i = 0; i < pages.size(); i++) {
                    range.add(pages.get(i));
                }
            }

            // The coordinates are sent as floats, unlike the caption overloads, which send
            // strings.
            input.setXPos(x);
            input.setYPos(y);

            input.setPageRange(range);
            input.setOesName(oesName);
            input.setSealId(sealName);//印章索引
            input.setPassword(password);
            // sign is false here, while the caption overloads set it true.
            input.setSign(false);

            Result result = mAPI.sign(GsonUtil.toJson(input));
            if (result == null) {
                Logger.error(TAG, "signatureSign: result=null");
                return false;
            }

            if (result.isSuccess()) {
                // Success clears the dirty flag, as in the other signing methods.
                isModify = false;

                return true;
            } else {
                Logger.debug(TAG, "signatureSign: error " + result.toString());
            }

            return false;
        } finally {
            rwLock.writeLock().unlock();
        }
    }

    /**
     * 将注释标记为签章并执行签章
     *
     * @param pageNumber 注释所在页
     * @param annotId  注释ID
     * @param oesName  OES名称
     * @param signId   印章索引
     * @param password 印章密码
     * @return
     */
    public boolean applySign(int pageNumber, long annotId, String oesName, String signId, String password) {
        // 1、获取注释
        OFDAnnotation ofdAnnotation = getOFDAnnotationByID(pageNumber, annotId);
        // A missing annotation returns false before anything is changed.
        if (ofdAnnotation == null) {
            return false;
        }
        // 2、注释参数，放入签章参数
        Map<String, String> params = ofdAnnotation.getParameters();
        // Existing parameters are kept and the stamp flag is added to them.
        if (params == null) {
            params = new HashMap<>();
        }
        // The flag is written under its own lock before signing. It stays on the annotation even
        // when the signing below fails or returns early.
        params.put("sw_signstamp", "true");
        setAnnotParameters(pageNumber, annotId, params);
        // 3、设置签章所需参数
        rwLock.writeLock().lock();
        try {
            Logger.debug(TAG, "applySign: ");
            if (!inited) {
                Logger.debug(TAG, "ofd License not set!");
                return false;
            }

            // The ApplySign input carries only the OES name, seal id and password; no page or
            // annotation id is sent.
            Signature.ApplySign.Input input = new Signature.ApplySign.Input();
            input.setOesName(oesName);
            input.setSealId(signId);
            input.setPassword(password);

            Result result = mAPI.applySignature(GsonUtil.toJson(input));
            if (result == null) {
                Logger.error(TAG, "applySign: result=null");
                return false;
            }
            if (result.isSuccess()) {
                // Success clears the dirty flag.
                isModify = false;
                return true;
            } else {
                Logger.debug(TAG, "applySign: error " + result.toString());
            }

            return false;
        } finally {
            rwLock.writeLock().unlock();
        }

    }

    /**
     * 关键字签名
     * @param range      文档范围，为空时为all
     * @param isMulIndex true：先查找关键字再逐个签章  false：由接口按关键字签章
     * @param text       关键字
     * @param multi      是否全部关键字
     * @param isAll      是否全字匹配
     * @param isCapital  区分大小写
     * @param sbcSensitive  区分全半角
     * @param index      关键字索引
     * @param oesName    OES名称
     * @param sealName   印章索引
     * @param password   证书密码
     * @return
     */
    public boolean keyWordSignatureSign(String range, boolean isMulIndex, String text, boolean multi, boolean isAll, boolean isCapital, boolean sbcSensitive, int index, String oesName, String sealName, String password) {
        //1、多索引关键字签章
        if (null == range) {
            // A null range is treated as "all".
            range = "all";
        }
        // With isMulIndex the matches are found here and each one is signed by coordinates.
        // Otherwise one engine call signs by keyword.
        if (isMulIndex) {
            // searchText first stops any running search on this document.
            List<SearchTextLine> searchList = searchText(range, text, isAll, isCapital, sbcSensitive);
            if (searchList == null || searchList.size() == 0) {
                return false;
            }
            int textItemSize = searchList.size();
            List<SearchTextLine> mulSearchItems = new ArrayList<>();
            if (multi) {
                // multi signs every match.
                mulSearchItems.addAll(searchList);
            } else {//单个关键字签章
                // A single index is held within the matches. With 5 matches, 2 picks the third, 9
                // picks the last, −1 picks index 4 (5 + −1), and −7 picks the first.
                if (index >= 0 && index < textItemSize) {
                    mulSearchItems.add(searchList.get(index));
                } else if (index >= textItemSize) {
                    mulSearchItems.add(searchList.get(textItemSize - 1));
                } else if (index < 0 && index >= -textItemSize) {
                    mulSearchItems.add(searchList.get(textItemSize + index));
                } else if (index < -textItemSize) {
                    mulSearchItems.add(searchList.get(0));
                }
            }
            // A guard: with at least one match every branch above adds one item, so this returns
            // false only if none was added.
            if (mulSearchItems.size() == 0) {
                return false;
            }
            for (int i = 0; i < mulSearchItems.size(); i++) {
                SearchTextLine curTextItem = mulSearchItems.get(i);
                RectF matchBoundary = curTextItem.getRect();
                int page = curTextItem.getPageIndex();
                // The seal image is fetched again for each match with the same arguments. A null
                // image returns false, and matches signed earlier in the loop stay signed.
                SealImage sealImage = getSealImage(oesName, sealName, password);
                if (sealImage == null) {
                    return false;
                }
                float sealImageWidth = sealImage.getImageWidth();
                float sealImageHeight = sealImage.getImageHeight();

                // Centres the seal on the match. For example a match centred at (120, 60) with a
                // 40 × 40 seal image gives a corner at (100, 40).
                float mulSignLeft = matchBoundary.centerX() - sealImageWidth / 2;
                float mulSignTop = matchBoundary.centerY() - sealImageHeight / 2;
                // The sign result is not checked; a failed match does not stop the loop.
                signatureSign(mulSignLeft, mulSignTop, page, oesName, sealName, password);
            }
        } else {
            //单索引关键字签章
            rwLock.writeLock().lock();
            // The keyword path runs one engine call under the write lock.
            try {
                Logger.debug(TAG, "keyWordSignatureSign: ");
                if (!inited) {
                    Logger.debug(TAG, "ofd License not set!");
                    return false;
                }
                //设置签章所需参数
                Signature.KeyWordSign.Input input = new Signature.KeyWordSign.Input();
                // The search settings go in the input's fields as they are: all matches, whole
                // word, case and full/half-width sensitivity, plus the range, index and text.
                input.OesName = oesName;
                input.Password = password;
                input.SealId = sealName;
                input.KeyWordAll = multi;
                input.WholeWord = isAll;
                input.CaseSensitive = isCapital;
                input.SBCSensitive = sbcSensitive;
                Signature.KeyWordSign.Input.SearchParameter searchParameter = new Signature.KeyWordSign.Input.SearchParameter();
                searchParameter.Range = range;
                searchParameter.Index = index;
                searchParameter.Text = text;
                input.SearchParam = searchParameter;

                Logger.debug(TAG, GsonUtil.toJson(input));
                // The keyword input goes to the same sign call used by the coordinate overloads.
                Result result = mAPI.sign(GsonUtil.toJson(input));
                if (result == null) {
                    Logger.error(TAG, "keyWordSignatureSign: result=null");
                    return false;
                }
                if (result.isSuccess()) {
                    // Success clears the dirty flag.
                    isModify = false;
                    return true;
                } else {
                    Logger.debug(TAG, "keyWordSignatureSign: error " + result.toString());
                }
                return false;
            } finally {
                rwLock.writeLock().unlock();
            }
        }
        // Reached only by the multi-match path, which returns true once its loop ends, whatever
        // each signatureSign call returned.
        return true;
    }

    /**
     * 通过Json{"AnnotParameters":[]}获取注释
     *
     * @return
     */
    public List<String> getPurposeAnnots() {
        // Read-only query of the purpose annotation parameters.
        rwLock.readLock().lock();
        try {
            List<String> annotParameters = new ArrayList<>();
            if (!inited) {
                Logger.debug(TAG, "ofd License not set!");
                return annotParameters;
            }

            Logger.debug(TAG, "getPurposeAnnots: ");
            Result result = mAPI.getPurposeAnnotParams();
            if (result == null) {
                Logger.error(TAG, "getPurposeAnnots: result=null");
                return annotParameters;
            }
            if (!result.isSuccess()) {
                Logger.debug(TAG, "getPurposeAnnots: error" + result.toString());
                return annotParameters;
            }

            String resultS = (String) result.getResult();

            // A failed decode keeps the empty list.
            Annot.GetPurposeAnnotParams.Output output = GsonUtil.toBean(resultS, Annot.GetPurposeAnnotParams.Output.class);
            if (null == output) {
                return annotParameters;
            }

            // The list is returned as the decoded output holds it.
            annotParameters = output.getAnnotParameters();

            return annotParameters;
        } finally {
            rwLock.readLock().unlock();
        }
    }

    /**
     * 判断该注释是否签章，存在SignRef参数为签章印章
     *
     * @param pageNumber 注释所在页
     * @param annotId    注释的id
     * @return
     */
    public boolean isSignStamp(int pageNumber, long annotId) {
        // 获取注释
        OFDAnnotation ofdAnnotation = getOFDAnnotationByID(pageNumber, annotId);
        // A missing annotation gives false through the null check in the overload below.
        return isSignStamp(ofdAnnotation);
    }

    /**
     * 判断该注释是否签章，存在SignRef参数为签章印章
     *
     * @param ofdAnnotation
     * @return
     */
    public boolean isSignStamp(OFDAnnotation ofdAnnotation) {
        if (ofdAnnotation != null) {
            HashMap<String, String> parameters = ofdAnnotation.getParameters();
            if (parameters != null) {
                // A non-empty "SignRef" parameter marks the annotation as a signature seal; other
                // parameters do not count.
                String signRef = parameters.get("SignRef");
                if (!TextUtils.isEmpty(signRef)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 验证签章
     * @param signatureId
     * @return
     */
    public VerifyInfo signatureVerifyById(int signatureId) {
        // The id is turned into the signature's position in getSignaturesInfo, and verify is
        // called with that position as a 1-based range. For example id 7 found at position 2 gives
        // range "3". An id that is not found gives null.
        List<OFDSignature> ofdSignatureList = getSignaturesInfo();
        int signatureIndex = -1;
        for (int i = 0; i < ofdSignatureList.size(); i++) {
            OFDSignature ofdSignature = ofdSignatureList.get(i);
            if (ofdSignature.getSignatureId() == signatureId) {
                signatureIndex = i;
                break;
            }
        }

        if (signatureIndex != -1) {
            List<VerifyInfo> verifyInfos = signatureVerify(signatureIndex + 1 + "");
            if (verifyInfos != null && verifyInfos.size() > 0) {
                // Only the first verify result is returned.
                return verifyInfos.get(0);
            }
        }
        return null;
    }

    /**
     * 验证签章
     * @param rangeString
     * @return
     */
    public List<VerifyInfo> signatureVerify(String rangeString) {
        rwLock.readLock().lock();
        try {
            List<VerifyInfo> list = new ArrayList<>();
            Logger.debug(TAG, "signatureVerify: ");
            if (!inited) {
                Logger.debug(TAG, "ofd License not set!");
                return list;
            }

            Signature.Verify.Input input = new Signature.Verify.Input();
            // The range string is passed on unchanged.
            input.setRange(rangeString);
            Result result = mAPI.verify(GsonUtil.toJson(input));
            if (result == null) {
                Logger.error(TAG, "signatureVerify: result=null");
                return list;
            }

            if (result.isSuccess()) {
                // A successful call with no payload gives an empty list.
                if (result.getResult() != null) {
                    String resultS = (String) result.getResult();
                    Signature.Verify.Output output = GsonUtil.toBean(resultS, Signature.Verify.Output.class);
                    if (null == output) {
                        return list;
                    }

                    list = output.getVerifyInfos();
                    return list;
                }
            }

            return list;
        } finally {
            rwLock.readLock().unlock();
        }
    }

    /**
     * 文档导出图片
     */
    public boolean exportPictuare(String outDir, String fileName, String imageType, String pageRange, boolean isMulti, int parentDPI, int imageZoom, int imageWidth, int imageHeight) {
        // Export does not change the document, so only the read lock is held.
        rwLock.readLock().lock();
        try {
            Logger.debug(TAG, "exportPictuare: ");
            if (!inited) {
                Logger.debug(TAG, "ofd License not set!");
                return false;
            }

            {
                {
                    Dom.Export.Input input = new Dom.Export.Input();
                    input.setDestType(imageType);
                    input.setPageRange(pageRange);

                    // An explicit pixel size wins. Dpi and zoom apply only when both are positive
                    // and neither size is. With neither, no image options are set. For example
                    // imageWidth 800 with imageHeight 0 uses the size options and ignores the dpi.
                    if (imageWidth > 0 || imageHeight > 0) {
                        ExportImage.ExportImageWH exportImageWH = new ExportImage.ExportImageWH();
                        // isMulti is passed on as OneFile, in both option forms.
                        exportImageWH.OneFile = isMulti;
                        exportImageWH.ImageWidth = imageWidth;
                        exportImageWH.ImageHeight = imageHeight;
                        input.setImageOptions(exportImageWH);
                    } else if (parentDPI > 0 && imageZoom > 0) {
                        ExportImage.ExportImagePageZoom exportImagePageZoom = new ExportImage.ExportImagePageZoom();
                        exportImagePageZoom.OneFile = isMulti;
                        exportImagePageZoom.Dpi = parentDPI;
                        exportImagePageZoom.PageZoom = imageZoom;
                        input.setImageOptions(exportImagePageZoom);
                    }

                    // The engine writes the images into outDir under fileName.
                    Result result = mAPI.exportToFile(outDir, fileName, GsonUtil.toJson(input));
                    if (result == null) {
                        Logger.error(TAG, "exportPictuare: result=null");
                        return false;
                    }
                    if (result.isSuccess()) {
                        return true;
                    } else {
                        Logger.debug(TAG, "exportPictuare: error" + result.toString());
                    }
                }

            }

            return false;
        } finally {
            rwLock.readLock().unlock();
        }
    }

    /**
     * 获取原厂信息，依赖key_licence_val.xml
     *
     * @return
     */
    public String getOriginalInfo() {
        Logger.debug(TAG, "getOriginalInfo: ");
        String originalContent = null;
        // The custom metadata is read under its own read lock before decoding.
        Map<String, Object> metaMap = getCustomMetadata();
        if (null != metaMap) {
            // The value under this key is Base64-decoded, and the bytes are turned into text with
            // the platform's default charset. A missing key or metadata map gives null.
            String key = "key_licence_val.xml";
            String value = (String) metaMap.get(key);
            if (null != value) {
                byte[] result = Base64.decode(value, Base64.DEFAULT);

                originalContent = new String(result);
            }
        }
        return originalContent;
    }

    /**
     * Signature count from the engine; 0 without a license.
     */
    public int getSignaturesCount() {
        rwLock.readLock().lock();
        try {
            Logger.debug(TAG, "getSignaturesCount: ");
            if (!inited) {
                Logger.debug(TAG, "ofd License not set!");
                return 0;
            }
            return mAPI.getSignatureCount();
        } finally {
            rwLock.readLock().unlock();
        }
    }

    /**
     * 获取版式/文档标准元数据
     *
     * @return
     */
    public Map<String, Object> getStandardMetadata() {
        rwLock.readLock().lock();
        try {
            Logger.debug(TAG, "getStandardMetadata: ");
            if (!inited) {
                Logger.debug(TAG, "ofd License not set!");
                return null;
            }
            // Standard metadata arrives as a JSON object string.
            Result result = mAPI.getStandardMetadata();
            if (result == null) {
                Logger.error(TAG, "getStandardMetadata: result=null");
                return null;
            }

            if (result.isSuccess()) {
                String resultString = (String) result.getResult();

                // The JSON object is turned into a map by GsonUtil.toMaps.
                return GsonUtil.toMaps(resultString);
            } else {
                Logger.debug(TAG, "getStandardMetadata: error" + result.toString());
            }

            return null;
        } finally {
            rwLock.readLock().unlock();
        }
    }

    /**
     * 获取文档内容注释
     *
     * @return 内容，从自定义元数据中读取
     */
    public String getTextDocument() {
        // The text is read from the custom metadata entry "documentContent"; a missing entry or
        // map gives null.
        Map<String, Object> metaMap = getCustomMetadata();
        if (null == metaMap) {
            return null;
        }
        String key = "documentContent";
        return (String) metaMap.get(key);
    }

    /**
     * 写入文档注释
     *
     * @param content 内容
     *
     * @return boolean
     */
    public boolean setTextDocument(String content) {
        Map<String, Object> metaMap = getCustomMetadata();
        // An existing "documentContent" key is modified or removed under the write lock. Without
        // the key, the text is added through addCustomMetadata. The metadata is read before the
        // write lock is taken.
        if (metaMap != null && metaMap.containsKey("documentContent")) {
            // 1、修改
            rwLock.writeLock().lock();
            try {
                Dom.ModifyTextDoc.Input input = new Dom.ModifyTextDoc.Input();

                HashMap<String, String> annotationData = new HashMap<>();
                // Empty content removes the entry, sending the stored value with type "remove". If
                // the stored value is itself empty the method returns false and sends nothing.
                if (TextUtils.isEmpty(content)) {
                    String key = "documentContent";
                    String value = (String) metaMap.get(key);
                    if (TextUtils.isEmpty(value)) {
                        return false;
                    }
                    input.setType("remove");
                    annotationData.put(key, value);
                } else {
                    String key = "documentContent";
                    String value = (String) metaMap.get(key);
                    // Content equal to the stored value returns false without writing.
                    if (content.equals(value)) {
                        return false;
                    }
                    input.setType("modify");
                    annotationData.put(key, content);
                }
                // Only the one key travels in the CustomDatas map.
                input.setCustomDatas(annotationData);
                String jsonParam = GsonUtil.toJson(input);


                Result result = mAPI.processMetadata(jsonParam);
                if (result == null) {
                    Logger.error(TAG, "setTextDocument: result=null");
                    return false;
                }
                if (result.isSuccess()) {
                    // Marked dirty only after the engine accepted the change.
                    isModify = true;
                    return true;
                } else {
                    Logger.debug(TAG, "setTextDocument: error" + result.toString());
                }

                return false;
            } finally {
                rwLock.writeLock().unlock();
            }
        } else {
            // 2、添加
            Map<String, String> annotationData = new HashMap<>();
            // Without the key the entry is added, even when content is empty or null.
            String key = "documentContent";
            annotationData.put(key, content);
            return addCustomMetadata(annotationData);
        }
    }

    /**
     * 添加自定义元数据
     *
     * @param parameters 自定义数据
     *
     * @return boolean
     */
    public boolean addCustomMetadata(Map<String, String> parameters) {

        rwLock.writeLock().lock();
        try {
            Logger.debug(TAG, "addCustomMetadata: ");
            if (!inited) {
                Logger.debug(TAG, "ofd License not set!");
                return false;
            }

            // A null or empty map returns false without calling the engine.
            if (parameters != null && parameters.size() != 0) {
                // The whole map goes to the engine as one JSON object.
                String jsonParam = GsonUtil.toJson(parameters);
                Result result = mAPI.addCustomMetadata(jsonParam);
                if (result == null) {
                    Logger.error(TAG, "addCustomMetadata: result=null");
                    return false;
                }

                if (result.isSuccess()) {
                    // Marked dirty only after the engine accepted the entries.
                    isModify = true;
                    return true;
                } else {
                    Logger.debug(TAG, "addCustomMetadata: error" + result.toString());
                }
            }

            return false;
        } finally {
            rwLock.writeLock().unlock();
        }
    }

    /**
     * 获取自定义元数据
     *
     * @return Map
     */
    public Map<String, Object> getCustomMetadata() {
        rwLock.readLock().lock();
        try {
            Logger.debug(TAG, "getCustomMetadata: ");
            if (!inited) {
                Logger.debug(TAG, "ofd License not set!");
                return null;
            }
            // A null argument is passed for the engine's metadata filter.
            Result result = mAPI.getCustomMetadata(null);
            if (result == null) {
                Logger.error(TAG, "getCustomMetadata: result=null");
                return null;
            }

            if (result.isSuccess()) {
                String resultString = (String) result.getResult();

                // The custom entries are returned as a map, or null on any failure.
                return GsonUtil.toMaps(resultString);
            } else {
                Logger.debug(TAG, "getCustomMetadata: error" + result.toString());
            }

            return null;
        } finally {
            rwLock.readLock().unlock();
        }
    }

    /**
     * 获取版式/文档的自定义元数据和标准元数据
     *
     * @return Map
     */
    public Map<String, Object> getAllMetadata() {
        rwLock.readLock().lock();
        try {
            Logger.debug(TAG, "getAllMetadata: ");
            if (!inited) {
                Logger.debug(TAG, "ofd License not set!");
                return null;
            }

            // Standard and custom metadata come back together in one JSON object.
            Result result = mAPI.getAllMetadata();
            if (result == null) {
                Logger.error(TAG, "getAllMetadata: result=null");
                return null;
            }

            if (result.isSuccess()) {
                String resultString = (String) result.getResult();

                return GsonUtil.toMaps(resultString);
            } else {
                Logger.debug(TAG, "getAllMetadata: error" + result.toString());
            }

            return null;
        } finally {
            rwLock.readLock().unlock();
        }
    }

    /**
     * 获取文档的附件数量
     *
     * @return 数量
     */
    public int getAttachmentCount() {
        rwLock.readLock().lock();
        try {
            Logger.debug(TAG, "getAttachmentCount: ");
            if (!inited) {
                Logger.debug(TAG, "ofd License not set!");
                return 0;
            }

            // Attachment count from the engine; 0 without a license.
            return mAPI.getAttachmentCount();
        } finally {
            rwLock.readLock().unlock();
        }
    }

    /**
     * 获取版式/文档的附件信息
     *
     * @param range 附件范围
     *
     * @return 列表
     */
    public List<Attachment> getAttachmentInfo(String range) {
        rwLock.readLock().lock();
        try {
            List<Attachment> outList = new ArrayList<>();
            Logger.debug(TAG, "getAttachmentInfo: ");
            if (!inited) {
                Logger.debug(TAG, "ofd License not set!");
                return outList;
            }

            // range is passed unchanged; isInvoice passes null.
            Result result = mAPI.getAttachmentInfo(range);
            if (result == null) {
                Logger.error(TAG, "getAttachmentInfo: result=null");
                return outList;
            }

            if (result.isSuccess()) {
                String resultString = (String) result.getResult();
                Dom.GetAttachmentInfo.Output output = GsonUtil.toBean(resultString, Dom.GetAttachmentInfo.Output.class);

                if (null == output) {
                    return outList;
                }

                // The decoded attachment list is returned as the output holds it.
                outList = output.getAttachments();
                return outList;
            } else {
                Logger.debug(TAG, "getAttachmentInfo: error" + result.toString());
            }

            return outList;
        } finally {
            rwLock.readLock().unlock();
        }
    }

    /**
     * 导出版式/文档的单个附件到指定路径
     *
     * @param attachmentId   附件索引
     * @param attachmentPath 指定附件的保存路径,全文件名路径
     *
     * @return boolean
     */
    public boolean exportAttachment(String attachmentId, String attachmentPath) {
        rwLock.readLock().lock();
        try {
            Logger.debug(TAG, "exportAttachment: ");
            if (!inited) {
                Logger.debug(TAG, "ofd License not set!");
                return false;
            }

            // The attachment id and the full target path go in one ExportAttachment input.
            Dom.ExportAttachment.Input input = new Dom.ExportAttachment.Input(attachmentId, attachmentPath);
            Result result = mAPI.exportAttachmentToFile(GsonUtil.toJson(input));
            if (result == null) {
                Logger.error(TAG, "exportAttachment: result=null");
                return false;
            }

            if (result.isSuccess()) {
                return true;
            } else {
                Logger.debug(TAG, "exportAttachment: error" + result.toString());
            }

            return false;
        } finally {
            rwLock.readLock().unlock();
        }
    }

    /**
     * 获取所支持的OES插件名
     *
     * @return 返回OES插件列表，不含Default
     */
    public List<String> getOESPlugins() {
        rwLock.readLock().lock();
        try {
            Logger.debug(TAG, "getOESPlugins: ");
            List<String> OESPluginList = new ArrayList<>();
            if (!inited) {
                Logger.debug(TAG, "ofd License not set!");
                return OESPluginList;
            }

            // OES plugin names arrive as JSON with a list of names.
            Result result = mAPI.getOESPlugins();
            if (result == null) {
                Logger.error(TAG, "getOESPlugins: result=null");
                return OESPluginList;
            }

            if (result.isSuccess()) {
                String OESPluginS = (String) result.getResult();
                if (!TextUtils.isEmpty(OESPluginS)) {
                    OESPlugins oesPlugins = GsonUtil.toBean(OESPluginS, OESPlugins.class);
                    if (oesPlugins != null) {
                        OESPluginList = oesPlugins.getOesName();
                    }
                }
            }

            // "Default" is removed after decoding, so the list never contains it.
            if (OESPluginList.contains("Default")) {
                OESPluginList.remove("Default");
            }

            return OESPluginList;
        } finally {
            rwLock.readLock().unlock();
        }
    }

    /**
     * 获取OES下所包含的印章列表
     *
     * @param oesName  OES名称
     * @param password 证书密码
     *
     * @return 返回印章列表
     */
    public List<Seal> getSealList(String oesName, String password) {
        Logger.debug(TAG, "getSealList: ");
        rwLock.readLock().lock();
        try {
            List<Seal> sealList = new ArrayList<>();
            if (!inited) {
                Logger.debug(TAG, "ofd License not set!");
                return sealList;
            }
            // The OES name and password are sent as one JSON object with keys OesName and
            // Password.
            Map<String, String> map = new HashMap<>();
            map.put("OesName", oesName);
            map.put("Password", password);

            String jsonStr = GsonUtil.toJson(map);

            Result result = mAPI.getSealList(jsonStr);
            if (result == null) {
                Logger.error(TAG, "getSealList: result=null");
                return sealList;
            }

            if (result.isSuccess()) {
                String sealListS = (String) result.getResult();

                Signature.GetSealList.Output output = GsonUtil.toBean(sealListS, Signature.GetSealList.Output.class);
                if (null == output) {
                    return sealList;
                }

                // The decoded seal list is returned as the output holds it.
                sealList = output.getSealList();
                return sealList;
            } else {
                Logger.debug(TAG, "getSealList: error" + result.toString());
            }

            return sealList;
        } finally {
            rwLock.readLock().unlock();
        }
    }

    /**
     * 获取图片信息
     *
     * @param oesName  OES名称
     * @param sealId   印章索引
     * @param password 证书密码
     *
     * @return 返回印章图片数据以及印章图片的格式、长宽
     */
    public SealImage getSealImage(String oesName, String sealId, String password) {
        Logger.debug(TAG, "getSealImage: ");
        if (!inited) {
            Logger.debug(TAG, "ofd License not set!");
            return null;
        }

        // The OES name, seal id and password go in one JSON object.
        Map<String, String> map = new HashMap<>();
        map.put("OesName", oesName);
        map.put("SealId", sealId);
        map.put("Password", password);

        String jsonStr = GsonUtil.toJson(map);

        Result result = mAPI.getSealImage(jsonStr);
        if (result == null) {
            Logger.error(TAG, "getSealImage: result=null");
            return null;
        }

        SealImage sealImage = null;
        if (result.isSuccess()) {
            String sealImageS = (String) result.getResult();

            // The image data, format and size are decoded into a SealImage; keyWordSignatureSign
            // uses its width and height to centre the seal.
            sealImage = GsonUtil.toBean(sealImageS, SealImage.class);
            return sealImage;
        } else {
            Logger.debug(TAG, "getSealImage: error" + result.toString());
        }

        return sealImage;
    }

    /**
     * 获取印章相关信息
     *
     * @param oesName  OES名称
     * @param sealId   印章索引
     * @param password 证书密码
     *
     * @return SealInfo 印章信息
     */
    public SealInfo getSealInfo(String oesName, String sealId, String password) {
        Logger.debug(TAG, "getSealInfo: ");
        // The license check runs before the read lock is taken.
        if (!inited) {
            Logger.debug(TAG, "ofd License not set!");
            return null;
        }

        rwLock.readLock().lock();
        try {
            Map<String, String> map = new HashMap<>();
            map.put("OesName", oesName);
            map.put("SealId", sealId);
            map.put("Password", password);

            String jsonStr = GsonUtil.toJson(map);

            Result result = mAPI.getSealInfo(jsonStr);
            if (result == null) {
                Logger.error(TAG, "getSealInfo: result=null");
                return null;
            }

            if (result.isSuccess()) {
                String sealInfoS = (String) result.getResult();
                Logger.debug(TAG, "getSealInfo: " + sealInfoS);
                // The decoded SealInfo is returned; an engine failure gives null.
                return GsonUtil.toBean(sealInfoS, SealInfo.class);
            }

            return null;
        } finally {
            rwLock.readLock().unlock();
        }
    }

    /**
     * 获取证书列表
     *
     * @param oesName  OES名称
     * @param password 证书密码
     *
     * @return 返回证书列表
     */
    public List<OesCert> getCertList(String oesName, String password) {
        Logger.debug(TAG, "getSealList: ");
        rwLock.readLock().lock();
        try {
            List<OesCert> certList = new ArrayList<>();
            if (!inited) {
                Logger.debug(TAG, "ofd License not set!");
                return certList;
            }
            // Same OesName and Password JSON as getSealList.
            Map<String, String> map = new HashMap<>();
            map.put("OesName", oesName);
            map.put("Password", password);

            String jsonStr = GsonUtil.toJson(map);

            Result result = mAPI.getCertList(jsonStr);
            if (result == null) {
                Logger.error(TAG, "getCertList: result=null");
                return certList;
            }

            if (result.isSuccess()) {
                String certListS = (String) result.getResult();

                Signature.GetCertList.Output output = GsonUtil.toBean(certListS, Signature.GetCertList.Output.class);
                if (null == output) {
                    return certList;
                }

                // The decoded certificate list is returned as the output holds it.
                certList = output.getCertList();
                return certList;
            } else {
                Logger.debug(TAG, "getSealList: error" + result.toString());
            }

            return certList;
        } finally {
            rwLock.readLock().unlock();
        }
    }

    /**
     * 获取全部签章信息data
     *
     * @return
     */
    public List<SignBase64> getDocSignatureData() {
        rwLock.readLock().lock();
        try {
            List<SignBase64> signatureDataList = new ArrayList<>();
            if (!inited) {
                Logger.debug(TAG, "ofd License not set!");
                return signatureDataList;
            }

            Signature.GetSignatureValue.Input input = new Signature.GetSignatureValue.Input();
            // The range is left null in the request.
            input.setRange(null);

            Result result = mAPI.getSignatureValue(GsonUtil.toJson(input));
            if (result == null) {
                Logger.error(TAG, "getDocSignatureData: result=null");
                return signatureDataList;
            }

            if (result.isSuccess()) {
                String signatureDataString = (String) result.getResult();

                Signature.GetSignatureValue.Output output = GsonUtil.toBean(signatureDataString, Signature.GetSignatureValue.Output.class);
                if (output == null || output.getSigns() == null) {
                    return signatureDataList;
                }

                // The signature values come back as SignBase64 entries.
                signatureDataList = output.getSigns();
                return signatureDataList;
            }

            return signatureDataList;
        } finally {
            rwLock.readLock().unlock();
        }
    }

    /**
     * 获取签章信息
     *
     * @return ofdSignatureList
     */
    public List<OFDSignature> getSignaturesInfo() {
        Logger.debug(TAG, "getSignaturesInfo: ");
        rwLock.readLock().lock();
        try {
            List<OFDSignature> ofdSignatureList = new ArrayList<>();
            if (!inited) {
                Logger.debug(TAG, "ofd License not set!");
                return ofdSignatureList;
            }

            // A null argument is passed to the engine's signature info call.
            Result result = mAPI.getSignatureInfo(null);
            if (result == null) {
                Logger.error(TAG, "getSignaturesInfo: result=null");
                return ofdSignatureList;
            }

            if (result.isSuccess()) {
                String signInfoString = (String) result.getResult();

                Signature.GetSignaturesInfo.Output output = GsonUtil.toBean(signInfoString, Signature.GetSignaturesInfo.Output.class);
                if (output == null || output.getSignInfos() == null) {
                    return ofdSignatureList;
                }

                // The list order sets the positions that signatureVerifyById turns into 1-based
                // verify ranges.
                ofdSignatureList = output.getSignInfos();
                return ofdSignatureList;
            }

            return ofdSignatureList;
        } finally {
            rwLock.readLock().unlock();
        }
    }




    /**
     * 插入其他文档
     *
     * @param otherfile  另一个文档文件的物理路径
     * @param inseredIndex  其他文档插入的位置
     * @param range  其他文档的范围
     *
     * @return
     */
    public boolean insertDocument(String otherfile, int inseredIndex, String range) {
        // Inserting pages edits the document, so the write lock is held.
        rwLock.writeLock().lock();
        try {
            if (!inited) {
                Logger.debug(TAG, "ofd License not set!");
                return false;
            }

            File insertFile = new File(otherfile);
            // A missing file returns false before the engine is called.
            if (!insertFile.exists()) {
                return false;
            }

            Dom.InsertDocument.Input input = new Dom.InsertDocument.Input();
            input.setOtherFile(otherfile);
            // The insert position and the source page range are passed as given;
            // mergeDocumentToFile uses −1 and a null range.
            input.setInsertIndex(inseredIndex);
            input.setRange(range);

            String json = GsonUtil.toJson(input);
            Result result = mAPI.insertDocument(json);
            // A null Result counts as failure. isModify is not changed by an insert.
            if (result != null && result.isSuccess()) {
                return true;
            } else {
                return false;
            }
        } finally {
            rwLock.writeLock().unlock();
        }
    }

    /**
     * 获取文档的签名证书信息
     *
     * @return 证书信息
     */
    public Map<String, String> getCertificateInfo() {
        rwLock.readLock().lock();
        try {
            Map<String, String> outMap = new LinkedHashMap<>();
            if (!inited) {
                Logger.debug(TAG, "ofd License not set!");
                return outMap;
            }

            // The certificate info is asked for with index 0.
            Result result = mAPI.getCertificateInfo(0);
            if (result.isSuccess()) {
                String certificateInfo = (String) result.getResult();
                return GsonUtil.toMaps(certificateInfo);
            }

            return outMap;
        } finally {
            rwLock.readLock().unlock();
        }
    }

    /**
     * 合并可编辑的ofd文档
     *
     * @param sourceFile       源文档文件的物理路径
     * @param outputFile             输出文档的物理路径（全路径名称 包含后缀名）
     *
     * @return true
     */
    public static boolean mergeDocumentToFile(String sourceFile, String outputFile, String ofd) {
        // The single-file overload wraps the path in a list; its last argument is the save type
        // used by saveAs.
        List<String> filePaths = new ArrayList<>();
        filePaths.add(sourceFile);
        return mergeDocumentToFile(filePaths, outputFile, ofd);
    }

    /**
     * 合并可编辑的ofd文档
     *
     * @param mergeFiles  合并文档文件的物理路径
     * @param outPath  输出文档的物理路径（全路径名称 包含后缀名）
     *
     * @return true  成功  false 失败
     */

    public static boolean mergeDocumentToFile(List<String> mergeFiles, String outPath, String type) {
        // A null or empty list returns false without opening anything.
        if (mergeFiles != null && mergeFiles.size() > 0) {
            File outFile = new File(outPath);
            // The output file's parent directory is created when missing.
            File outDir = outFile.getParentFile();//移除文件后缀和名称，保留文件夹路径
            if (!outDir.exists()) {
                outDir.mkdirs();
            }

            Document document = null;
            for (int i = 0; i < mergeFiles.size(); i++) {
                if (i == 0) {//合并到第一个文档
                    try {
                        // The first file is opened with a null type and becomes the document the
                        // others are merged into. If it cannot be opened, the method returns
                        // false.
                        document = Document.open(new File(mergeFiles.get(0)), null);
                    } catch (IOException e) {
                        e.printStackTrace();
                        return false;
                    }
                } else {
                    if (document != null && document.isOpen()) {
                        // Each later file is inserted with index −1 and a null range. A failed
                        // insert closes the document and returns false without saving.
                        boolean result = document.insertDocument(mergeFiles.get(i), -1, null);
                        if (!result) {
                            document.close();
                            return false;
                        }
                    }
                }
            }
            if (document != null && document.isOpen()) {
                // The merged document is saved through saveAs with the given type and is then
                // closed, whether or not the save worked.
                boolean isSaveSucess = document.saveAs(outPath,type);
                if (isSaveSucess) {
                    document.close();
                    return true;
                }
                document.close();
            }
        }
        return false;
    }

    /**
     * 文档拆分
     *
     * @param inputFile 源文档
     * @param pages  范围
     * @param outputFile    保存文档路径（全路径名称 包含后缀名）
     * @return boolean
     */
    public static boolean docSplit(String inputFile, List<Integer> pages, String outputFile) {
        // Starts true; every failure below changes it to false.
        boolean result = true;
        try {
            {
                // A missing input file returns false before any open.
                File file = new File(inputFile);
                if (!file.exists()) {
                    result = false;
                    return result;
                }

                // The source is opened with a null type, split, then closed. An IOException from
                // the open, or any other exception, gives false and its message is logged.
                Document document = Document.open(new File(inputFile), null);
                result = document.docSplit(pages, outputFile);

                document.close();
            }

        } catch (Exception e) {
            result = false;
            Logger.error(TAG, e.getMessage());
        }
        return result;
    }

    /**
     * 文档拆分
     *
     * @param pages
     * @param outputFile
     * @return
     */
    public boolean docSplit(List<Integer> pages, String outputFile) {
        rwLock.writeLock().lock();
        try {
            // The split writes a new file, and the write lock keeps edits out while it runs.
            Logger.debug(TAG, "docSplit: " + outputFile);
            if (!inited) {
                Logger.debug(TAG, "ofd License not set!");
                return false;
            }
            // An empty output path returns false.
            if (TextUtils.isEmpty(outputFile)) {
                return false;
            }
            File outFile = new File(outputFile);
            // The parent directory of the output file is created when missing.
            File outDir = outFile.getParentFile();//移除文件后缀和名称，保留文件夹路径
            if (!outDir.exists()) {
                outDir.mkdirs();
            }

            // 0-based pages become a comma-separated 1-based list, kept in the given order and
            // without dedupe. For example [0, 2, 5] gives "1,3,6". Null or empty means "all".
            String outputPage = "all";
            if (pages == null || pages.size() == 0) {
                outputPage = "all";
            } else {
                StringBuffer sb = null;
                for (int i = 0; i < pages.size(); i++) {
                    if (i == 0) {
                        sb = new StringBuffer();
                    }
                    if (i > 0) {
                        sb.append(",");
                    }
                    sb.append(pages.get(i) + 1);
                }
                if (sb != null) {
                    outputPage = sb.toString();
                }
            }

            Dom.DocSplit.Input input = new Dom.DocSplit.Input();
            input.setRange(outputPage);
            input.setFilePath(outputFile);
            // The engine writes the chosen pages to outputFile; isModify is not changed.
            Result result = mAPI.docSplit(GsonUtil.toJson(input));
            if (result.isSuccess()) {
                return true;
            }

            return false;
        } finally {
            rwLock.writeLock().unlock();
        }
    }

    /**
     * 查询文档纯文本
     *
     * @param searchText 查询文字
     * @return
     */
    public List<SearchTextLine> searchText(String searchText) {
        // Default search: whole range, no whole-word, case or full/half-width sensitivity.
        boolean wholeWord = false;//是否匹配全单词
        boolean caseSensitive = false;//是否大小写敏感
        boolean SBCSensitive = false;//是否全半角敏感
        return searchText("all", searchText, wholeWord, caseSensitive, SBCSensitive);

    }

    /**
     * 查询文档纯文本
     * @param range 范围
     * @param searchText 查询文字
     * @param wholeWord 是否匹配全单词
     * @param caseSensitive 是否大小写敏感
     * @param SBCSensitive 是否全半角
     * @return
     */
    public List<SearchTextLine> searchText(String range, String searchText, boolean wholeWord, boolean caseSensitive, boolean SBCSensitive) {
        // Any search already running on this document is stopped first. stopSearchText takes and
        // releases its own read lock before the search takes one.
        stopSearchText();
        rwLock.readLock().lock();
        try {
            List<SearchTextLine> boundaryList = new ArrayList<>();
            if (!inited) {
                Logger.debug(TAG, "ofd License not set!");
                return boundaryList;
            }

            Dom.SearchText.Input input = new Dom.SearchText.Input();
            input.setSearchText(searchText);
            input.setWholeWord(wholeWord);
            input.setCaseSensitive(caseSensitive);
            input.setSBCSensitive(SBCSensitive);
            // The range string is passed as given; "all" covers the whole document.
            input.setRange(range);

            Result result = mAPI.searchText(GsonUtil.toJson(input));
            if (result == null) {
                Logger.error(TAG, "searchText: result=null");
                return boundaryList;
            }

            if (result.isSuccess()) {
                String boundarysStr = (String) result.getResult();
                Dom.SearchText.Output output = GsonUtil.toBean(boundarysStr, Dom.SearchText.Output.class);
                // A failed decode keeps the empty list; matches come back with their page index
                // and rectangle.
                if (output != null) {
                    boundaryList = output.getSearchList();
                }

                return boundaryList;
            }
            return boundaryList;
        } finally {
            rwLock.readLock().unlock();
        }
    }

    /**
     * 停止查询（查询过程中，可强制结束查询）
     */
    public void stopSearchText() {
        rwLock.readLock().lock();
        try {
            if (!inited) {
                Logger.debug(TAG, "ofd License not set!");
                return;
            }

            // Reaching the engine requires mAPI to be set, as for the other calls.
            mAPI.stopSearchText();
        } finally {
            rwLock.readLock().unlock();
        }
    }

    /**
     * 注释语义
     *
     * @return
     */
    public List<OFDSemantics> getSemantics() {
        rwLock.readLock().lock();
        try {
            List<OFDSemantics> ofdSemanticsList = new ArrayList<>();
            if (!inited) {
                Logger.debug(TAG, "ofd License not set!");
                return ofdSemanticsList;
            }

            Result result = mAPI.getSemantics();
            if (result == null) {
                Logger.error(TAG, "getSemantics: result=null");
                return ofdSemanticsList;
            }
            if (result.isSuccess()) {
                String ofdSemanticsListStr = (String) result.getResult();
                // An empty payload gives an empty list.
                if (TextUtils.isEmpty(ofdSemanticsListStr)) {
                    return ofdSemanticsList;
                }
                // The payload is a JSON array decoded into a list.
                ofdSemanticsList = GsonUtil.toArrayList(ofdSemanticsListStr, OFDSemantics[].class);

                return ofdSemanticsList;
            }
            return ofdSemanticsList;
        } finally {
            rwLock.readLock().unlock();
        }
    }

    /**
     * 获取注释语义区域
     *
     * @param range 页面
     * @param seId  语义序号
     * @return
     */
    public GraphicUnit getSemanticsRects(int range, int seId) {
        rwLock.readLock().lock();
        try {
            if (!inited) {
                Logger.debug(TAG, "ofd License not set!");
                return null;
            }

            // The 0-based page in range is shifted for the engine; seId is passed as given.
            Result result = mAPI.getSemanticsRects(range + 1, seId);
            if (result == null) {
                Logger.error(TAG, "getSemanticsRects: result=null");
                return null;
            }
            if (result.isSuccess()) {
                String graphicUnitStr = (String) result.getResult();
                return GsonUtil.toBean(graphicUnitStr, GraphicUnit.class);
            }
            return null;
        } finally {
            rwLock.readLock().unlock();
        }
    }

    /**
     * 获取OFD安全策略
     *
     * @return
     */
    public OFDSafety getOFDSafety() {
        rwLock.readLock().lock();
        try {
            if (!inited) {
                Logger.debug(TAG, "ofd License not set!");
                return null;
            }

            // Permissions arrive as JSON and are decoded into OFDSafety; failures give null.
            Result result = mAPI.getPermissions();
            if (result == null) {
                Logger.error(TAG, "getPermissions: result=null");
                return null;
            }
            if (result.isSuccess()) {
                String ofdSafetyStr = (String) result.getResult();
                return GsonUtil.toBean(ofdSafetyStr, OFDSafety.class);
            }
            return null;
        } finally {
            rwLock.readLock().unlock();
        }
    }

    /**
     * 获取ofd文档大纲 或 pdf文档目录
     *
     * @return 树形结构
     */
    public List<OutLine> getOutLine() {
        rwLock.readLock().lock();
        try {
            List<OutLine> ofdOutLineList = new ArrayList<>();
            if (!inited) {
                Logger.debug(TAG, "ofd License not set!");
                return ofdOutLineList;
            }
            // An empty string is passed as the outline request argument.
            Result result = mAPI.getOutline("");
            if (result == null) {
                Logger.error(TAG, "getOutLine: result=null");
                return ofdOutLineList;
            }
            if (result.isSuccess()) {
                String resultString = (String) result.getResult();
                Dom.GetOutLine.Output output = GsonUtil.toBean(resultString, Dom.GetOutLine.Output.class);

                if (output == null || output.getOutlines() == null) {
                    return ofdOutLineList;
                }

                // The decoded outline tree is returned as the output holds it.
                ofdOutLineList = output.getOutlines();
                return ofdOutLineList;
            }

            return ofdOutLineList;
        } finally {
            rwLock.readLock().unlock();
        }
    }

    /**
     * 判断是否是电子发票
     *
     * @return boolean
     */
    public boolean isInvoice() {
        // Detection rests only on attachments: the document counts as an invoice when one
        // attachment has the file location "original_invoice.xml".
        List<Attachment> attachments = getAttachmentInfo(null);
        if (attachments == null || attachments.size() == 0) {
            return false;
        }
        for (Attachment attachment : attachments) {
            if ("original_invoice.xml".equals(attachment.getFileLoc())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取发票信息
     *
     * @return InvoiceInfo
     */
    public InvoiceInfo getInvoiceInfo() {
        rwLock.readLock().lock();
        try {
            if (!inited) {
                Logger.debug(TAG, "ofd License not set!");
                return null;
            }

            // Invoice info is asked for with index 0.
            Result result = mAPI.getInvoiceInfo(0);
            if (result == null) {
                Logger.error(TAG, "getInvoiceInfo: result=null");
                return null;
            }

            if (result.isSuccess()) {
                String invoiceInfoStr = (String) result.getResult();
                Invoice.GetInvoiceInfo.Output output = GsonUtil.toBean(invoiceInfoStr, Invoice.GetInvoiceInfo.Output.class);
                if (null == output || output.getInvoice() == null) {
                    return null;
                }

                // The decoded invoice is returned; a missing invoice gives null.
                return output.getInvoice();
            }
            return null;
        } finally {
            rwLock.readLock().unlock();
        }
    }

    /**
     * 导出excel模板
     *
     * @param templatePath 模板路径
     * @param data         发票数据
     * @param outFilepath  导出到文件
     * @return
     */
    public static boolean exportInvoices(String templatePath, List<InvoiceInfo> data, String outFilepath) {
        // Static, so it tests the process-wide license flag and needs no open document.
        if (!inited) {
            Logger.debug(TAG, "ofd License not set!");
            return false;
        }
        // Null or empty data returns false before any file work.
        if (data == null || data.size() == 0) {
            return false;
        }
        // The output file's parent directory is created when missing.
        File file = new File(outFilepath);
        File outDir = file.getParentFile();
        if (!outDir.exists()) {
            outDir.mkdirs();
        }
        //1，初始化
        long id = ExportInvoice.invoice2xlsxInit(templatePath, outFilepath);
        // An id of 0 from the init call means the export session could not start.
        if (id == 0) {
            Logger.error(TAG, "exportInvoices: id=0");
            return false;
        }
        //2，设置数据
        for (int i = 0; i < data.size(); i++) {
            // Each invoice is wrapped in an ExcelInvoiceTitle and added as JSON; the result of
            // each add is not checked.
            InvoiceInfo invoiceInfo = data.get(i);
            ExcelInvoiceTitle excelInvoiceTitle = new ExcelInvoiceTitle(invoiceInfo);
            String dataJson = GsonUtil.toJson(excelInvoiceTitle);
            ExportInvoice.invoice2xlsxAddData(id, dataJson);
        }

        //3，导出，回收
        Result result = ExportInvoice.invoice2xlsxDone(id);
        // Only the result of the final call decides success.
        if (result.isSuccess()) {
            return true;
        }
        return false;
    }

    /**
     * 另存文档
     *
     * @param filePath
     * @param type
     * @return
     */
    public boolean saveAs(String filePath, String type) {
        // Saves without reopening, so this instance keeps its current document.
        return saveAs(filePath, type, false);
    }

    /**
     * 另存文档
     *
     * @param filePath
     * @param type
     * @param isReplace 保存后重新打开另存的文件
     * @return
     */
    public synchronized boolean saveAs(String filePath, String type, boolean isReplace) {
        // The type picks the writer: "pdf" in any case exports, and any other value saves in the
        // document's own format. The type must not be null. Like openFile, it takes the monitor
        // before the write lock.
        rwLock.writeLock().lock();
        // Everything below, including a reopen, runs under the write lock.
        try {
            Logger.debug(TAG, "saveAs: " + filePath);
            if (!inited) {
                Logger.debug(TAG, "ofd License not set!");
                return false;
            }

            Result result;

            // type is lower-cased, so "PDF" and "pdf" both choose export.
            if (type.toLowerCase().equals("pdf")) {
                Dom.ExportToFile.Input input = new Dom.ExportToFile.Input();
                result = mAPI.exportToFile(filePath, null, GsonUtil.toJson(input));
            } else {
                result = mAPI.saveToFile(filePath, null);
            }

            if (result == null) {
                Logger.error(TAG, "saveAs: result=null");
                return false;
            }

            if (result.isSuccess()) {
                // With isReplace the saved file is reopened through openFile, which closes the
                // current document first. openFile's result is ignored and true is still returned,
                // so check isOpen() to learn whether the reopen worked.
                if (isReplace) {
                    File outFile = new File(filePath);
                    openFile(outFile, type);
                }
                return true;
            } else {
                Logger.debug(TAG, "save: error" + result.toString());
                return result.isSuccess();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            rwLock.writeLock().unlock();
        }
        return false;
    }

    /**
     * 保存文档
     *
     * @return
     */
    public synchronized boolean save() {
        // Saving holds the write lock from start to finish, across any reopen.
        rwLock.writeLock().lock();
        try {
            if (!inited) {
                Logger.debug(TAG, "ofd License not set!");
                return false;
            }

            // A document opened from a stream is always saved through saveToOFDStream.
            if (mOfdStream != null) {
                return saveToOFDStream(mOfdStream);
            }

            // Buffer and created documents have no file, and a file deleted since opening cannot
            // be saved; both return false.
            if (mOfdFile == null || !mOfdFile.exists()) {
                return false;
            }

            // A writable file is saved in place; a read-only one falls back to the stream path
            // below.
            if (mOfdFile.canWrite()) {
                String filePath = mOfdFile.getAbsolutePath();
                Logger.debug(TAG, "save: " + filePath);

                //PDF：先另存为.temp文件，关闭文档并删除原文件，将临时文件重命名为原文件后重新打开

                String type = filePath.substring(filePath.lastIndexOf(".") + 1);
                // The extension after the last dot picks the format; for "/x/a.pdf" it is "pdf". A
                // path with no dot gives the whole path, which then counts as not PDF.
                if (type.equalsIgnoreCase("pdf")) {
                    // The temporary file is the original path plus ".temp.pdf"; for example
                    // "a.pdf" becomes "a.pdf.temp.pdf".
                    String tempPath = filePath + ".temp.pdf";

                    // The export goes to the temporary file first, so a failed export leaves the
                    // original file untouched.
                    Result result = mAPI.exportToFile(tempPath, null, null);
                    Logger.debug(TAG, "save: " + type + "       " + result);

                    if (result == null) {
                        Logger.error(TAG, "save: result=null");
                        return false;
                    }
                    if (result.isSuccess()) {
                        isModify = false;

                        //删除原来的文件
                        File oldFile = new File(filePath);
                        if (oldFile.exists()) {
                            // The document is closed before the original is deleted, so the engine
                            // no longer holds the file.
                            close();
                            oldFile.delete();
                        }
                        //重命名
                        File file = new File(tempPath);
                        if (file.exists()) {
                            // The temporary file takes the original name and is reopened as PDF.
                            // If the temporary file is missing, the document stays closed yet the
                            // method still returns true.
                            file.renameTo(oldFile);
                            openFile(oldFile, "PDF");
                        }

                        return true;
                    } else {
                        Logger.debug(TAG, "save: error" + result.toString());
                        return result.isSuccess();
                    }
                } else {
                    //保存文档
                    Result result = mAPI.save(null);
                    // Non-PDF documents are saved in place by the engine with save(null).
                    Logger.debug(TAG, "save: " + type + "       " + result);

                    if (result == null) {
                        Logger.error(TAG, "save: result=null");
                        return false;
                    }
                    if (result.isSuccess()) {
                        isModify = false;
                        return true;
                    } else {
                        Logger.debug(TAG, "save: error" + result.toString());
                        return result.isSuccess();
                    }
                }
            } else {
                // For a read-only file, an OFDStream on the same path is opened and saved through
                // saveToOFDStream, which replaces the file through DocumentFile.
                OFDStream stream = new OFDStream(Dom.appContext, mOfdFile.getAbsolutePath());
                return saveToOFDStream(stream);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            rwLock.writeLock().unlock();
        }
    }


    /**
     * 保存到流对应的文档
     * 1. 先写入临时文件
     * 2. 关闭原文档，删除原文件
     * 3. 临时文件重命名为原文件名，以流的方式重新打开
     *
     * @param stream 原文档流，保存时会被关闭
     * @return
     * @throws IOException
     */
    private boolean saveToOFDStream(OFDStream stream) throws IOException {
        // Stays false only when stream is null; every other path returns early or sets it true.
        boolean result_flag = false;
        if (stream != null) {
            String filePath = stream.getPath();
            Logger.debug(TAG, "saveStream: " + filePath);

            // The temporary names add ".temp.pdf" or ".temp.ofd" to the original path; for example
            // "a.ofd" becomes "a.ofd.temp.ofd".
            String save_pdf_path = filePath + ".temp.pdf";
            String save_ofd_path = filePath + ".temp.ofd";

            //先另存为临时文件，然后重命名为原文档
            String type = filePath.substring(filePath.lastIndexOf(".") + 1);
            // The original path's extension picks export-to-PDF or native save, just as save()
            // does.
            if (type.equalsIgnoreCase("pdf")) {
                // The output stream is closed before the result is checked, so the temporary file
                // is complete before any rename.
                OFDStream output_stream = new OFDStream(Dom.appContext, save_pdf_path);
                Result result = mAPI.exportToStream(output_stream, null);
                output_stream.close();
                Logger.debug(TAG, "save: " + type + "       " + result);

                if (result == null) {
                    Logger.error(TAG, "save: result=null");
                    return false;
                }
                if (result.isSuccess()) {
                    isModify = false;

                    //1,删除旧文件
                    DocumentFile oldFile = DocumentsUtils.getDocumentFile(new File(filePath), false, Dom.appContext);
                    // DocumentFile from DocumentsUtils is used for delete and rename, so the
                    // replacement also works where plain File access does not.
                    if (oldFile != null && oldFile.exists()) {
                        //1,0  关闭旧文件
                        if (stream != null) {
                            try {
                                // The caller's stream and then the engine handle are closed before
                                // the delete, so neither still holds the original file.
                                stream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        //1,1  关闭旧文件api
                        if (mAPI != null) {
                            Logger.debug(TAG, "ofd close " + mAPI.getApiCtx());
                            if (mAPI.getApiCtx() != 0) {
                                mAPI.close();
                            }
                        }

                        //1，2 删除
                        oldFile.delete();
                    }
                    //2,重命名
                    DocumentFile file = DocumentsUtils.getDocumentFile(new File(save_pdf_path), false, Dom.appContext);
                    if (file != null && file.exists()) {
                        // The temporary file takes the original name, then a new stream on the
                        // original path is opened into a fresh OfdApi as PDF. The handle closed
                        // above is not used again.
                        file.renameTo(oldFile.getName());
                        mOfdStream = new OFDStream(Dom.appContext, filePath);
                        mAPI = new OfdApi();
                        result = mAPI.openFile(mOfdStream, GsonUtil.getFileTypeJson("PDF"));
                        if (result == null) {
                            Logger.error(TAG, "openStream: result=null");
                            return false;
                        }
                        if (result.isSuccess()) {
                            isOpen = true;
                            isModify = false;
                        } else {
                            isOpen = false;
                            Logger.debug(TAG, "openFileBuffer: error " + result.toString());
                        }
                    }

                    // True once the temporary save succeeded, even if the reopen failed; isOpen
                    // shows whether the document is open again.
                    result_flag = true;
                } else {
                    Logger.debug(TAG, "save: error" + result.toString());
                    return result.isSuccess();
                }
            } else {
                // Any non-PDF extension is saved in the engine's native format.
                OFDStream output_stream = new OFDStream(Dom.appContext, save_ofd_path);
                Result result = mAPI.saveToStream(output_stream, null);
                output_stream.close();
                Logger.debug(TAG, "save: " + type + "       " + result);

                if (result == null) {
                    Logger.error(TAG, "save: result=null");
                    return false;
                }
                if (result.isSuccess()) {
                    isModify = false;

                    //1,删除旧文件
                    DocumentFile oldFile = DocumentsUtils.getDocumentFile(new File(filePath), false, Dom.appContext);
                    // A null DocumentFile returns false after the temporary file has been written.
                    if (oldFile == null) {
                        return false;
                    }
                    // The original name is taken before the delete, since the rename below needs
                    // it.
                    String oldFileName = oldFile.getName();
                    if (oldFile.exists()) {
                        //1,0  关闭旧文件
                        if (stream != null) {
                            // The old stream and engine are closed before deleting, as in the PDF
                            // branch.
                            try {
                                stream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        //1,1  关闭旧文件api
                        if (mAPI != null) {
                            Logger.debug(TAG, "ofd close " + mAPI.getApiCtx());
                            if (mAPI.getApiCtx() != 0) {
                                mAPI.close();
                            }
                        }

                        //1，2 删除
                        oldFile.delete();
                    }
                    //2,重命名
                    DocumentFile file = DocumentsUtils.getDocumentFile(new File(save_ofd_path), false, Dom.appContext);
                    if (file != null && file.exists()) {
                        // The temporary file takes the original name and the document is reopened
                        // as OFD through a new stream and OfdApi.
                        file.renameTo(oldFileName);
                        mOfdStream = new OFDStream(Dom.appContext, filePath);
                        mAPI = new OfdApi();
                        result = mAPI.openFile(mOfdStream, GsonUtil.getFileTypeJson("OFD"));
                        if (result == null) {
                            Logger.error(TAG, "openStream: result=null");
                            return false;
                        }
                        if (result.isSuccess()) {
                            isOpen = true;
                            isModify = false;
                        } else {
                            isOpen = false;
                            Logger.debug(TAG, "openFileBuffer: error " + result.toString());
                        }
                    }

                    // True once the temporary save succeeded; isOpen reports the outcome of the
                    // reopen.
                    result_flag = true;
                } else {
                    Logger.debug(TAG, "save: error" + result.toString());
                    return result.isSuccess();
                }
            }

        }
        return result_flag;
    }

    /**
     * 内存文档转换为byte[] OFD格式
     *
     * @return
     */
    public byte[] saveToBuffer() {
        // The default format is OFD.
        return saveToBuffer("OFD");
    }

    /**
     * 内存文档转换为byte[]
     *
     * @return
     */
    public byte[] saveToBuffer(String type) {
        // The write lock is held while the document is serialized, as for saving to a file.
        rwLock.writeLock().lock();
        try {
            Logger.debug(TAG, "saveToBuffer: ");
            if (!inited) {
                Logger.debug(TAG, "ofd License not set!");
                return null;
            }

            Result result;
            // "pdf" in any case exports to PDF bytes; any other value, including null, saves in
            // the native format.
            if ("pdf".equalsIgnoreCase(type)) {
                Dom.ExportToBuffer.Input input = new Dom.ExportToBuffer.Input();
                result = mAPI.exportToBuffer(GsonUtil.toJson(input));
            } else {
                result = mAPI.saveToBuffer(null);
            }

            if (result == null) {
                Logger.error(TAG, "saveToBuffer: result=null");
                return null;
            }

            if (result.isSuccess()) {
                // The serialized document is returned as bytes; every failure returns null.
                return (byte[]) result.getResult();
            } else {
                Logger.debug(TAG, "save: error" + result.toString());
                return null;
            }

        } finally {
            rwLock.writeLock().unlock();
        }
    }

    /**
     * 文档是否已打开
     *
     * @return
     */
    public boolean isOpen() {
        // A plain field read without the lock.
        return isOpen;
    }

    /**
     * 关闭文档
     */
    public void close() {
        Logger.debug(TAG, "close: ");
        // The write lock waits for running reads and renders to finish before closing.
        rwLock.writeLock().lock();
        try {
            // Without a license nothing is closed and isOpen is left unchanged.
            if (!inited) {
                Logger.debug(TAG, "ofd License not set!");
                return;
            }

            try {
                // An IOException while closing the stream is only printed, and the field is
                // cleared either way.
                if (mOfdStream != null) {
                    mOfdStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            mOfdStream = null;

            if (mAPI != null) {
                Logger.debug(TAG, "ofd close " + mAPI.getApiCtx());
                // A handle id of 0 is treated as nothing to close. The mAPI reference is kept
                // either way.
                if (mAPI.getApiCtx() != 0) {

                    mAPI.close();
                }
            }

            // The document counts as closed after this call, whatever the close calls did.
            isOpen = false;
        } finally {
            rwLock.writeLock().unlock();
        }
    }

    /**
     * Process-wide: clears the static license flag and disposes the engine through OfdApi.Dispose.
     * Every Document instance then returns default values until a later open runs initLicense
     * again.
     */
    public void destoryOFDSource() {
        if (inited) {
            inited = false;
            OfdApi.Dispose();
        }
    }

    /**
     * A plain field read without the lock; an edit in progress on another thread may not be seen
     * yet.
     */
    public boolean isModify() {
        return isModify;
    }

    /**
     * Callers can set the dirty flag by hand; the write lock keeps the change from landing in the
     * middle of an edit or save.
     */
    public void setModify(boolean modify) {
        rwLock.writeLock().lock();
        try {
            isModify = modify;
        } finally {
            rwLock.writeLock().unlock();
        }
    }
}
