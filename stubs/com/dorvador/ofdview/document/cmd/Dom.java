/*
 * Holds the engine's global static settings and a font-set-up flag, and nests one plain holder
 * class per document command, whose Input setters and constructors only store values in private
 * fields and whose Output getters only return their fields.
 */
package com.dorvador.ofdview.document.cmd;

import android.content.Context;

import com.dorvador.api.Result;
import com.dorvador.api.Results;
import com.dorvador.ofdview.document.models.Attachment;
import com.dorvador.ofdview.document.models.OFDBookMark;
import com.dorvador.ofdview.document.models.OFDRectF;
import com.dorvador.ofdview.document.models.OFDText;
import com.dorvador.ofdview.document.models.OutLine;
import com.dorvador.ofdview.document.models.SearchTextLine;
import com.dorvador.ofdview.document.models.graphic.GraphicUnit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Part of the plain stand-in for the vendor's native OFD engine, which can't be had: its global
 * set-up and the request and response shapes of its document commands (see OfdApi for what each
 * answers). Init takes no licence: the stand-in accepts none, so it always refuses.
 */
public class Dom {
    public static Context appContext;
    public static String LICENSE;
    public static String LICENSE_VALUE;
    public static String libraryPath;
    public static boolean isLogger;
    private static boolean fontPropertiesInited;

    public static Result Init(String configJson) {
        return Results.error("The stand-in OFD engine accepts no licence");
    }

    /** The fontconfig file the engine reads: the system's fonts. */
    public static String getFontConfig() {
        return "<?xml version=\"1.0\"?>\n<!DOCTYPE fontconfig SYSTEM \"fonts.dtd\">\n"
                + "<fontconfig>\n  <dir>/system/fonts</dir>\n</fontconfig>\n";
    }

    public static boolean isInitFontProperties() {
        return fontPropertiesInited;
    }

    public static void initFontProperties() {
        fontPropertiesInited = true;
    }

    public static final class CreateDocument {
        public static final class Input {
            private int Count;
            private float Width;
            private float Height;

            public void setCount(int count) {
                Count = count;
            }

            public void setWidth(float width) {
                Width = width;
            }

            public void setHeight(float height) {
                Height = height;
            }
        }
    }

    public static final class GetPageInfo {
        public static final class Input {
            private boolean ContentBox;

            public void setContentBox(boolean contentBox) {
                ContentBox = contentBox;
            }
        }
    }

    public static final class DocumentTextInfo {
        public static final class Input {
            private int PageIndex;
            private int Mode;
            private List<OFDRectF> Boundary;

            public void setPageIndex(int pageIndex) {
                PageIndex = pageIndex;
            }

            public void setMode(int mode) {
                Mode = mode;
            }

            public void setBoundary(List<OFDRectF> boundary) {
                Boundary = boundary;
            }
        }

        public static final class Output {
            private List<OFDText> OfdTexts;

            public List<OFDText> getOfdTexts() {
                return OfdTexts;
            }
        }
    }

    public static final class AddBookMark {
        public static final class Input {
            private List<OFDBookMark> Bookmarks = new ArrayList<>();

            /**
             * The page is 1-based.
             */
            public void addBookMark(int pageIndex, String name) {
                OFDBookMark bookMark = new OFDBookMark();
                bookMark.setPageIndex(pageIndex);
                bookMark.setName(name);
                Bookmarks.add(bookMark);
            }
        }
    }

    public static final class GetBookMark {
        public static final class Input {
        }

        public static final class Output {
            private List<OFDBookMark> Bookmarks;

            public List<OFDBookMark> getBookmarks() {
                return Bookmarks;
            }
        }
    }

    public static final class RemoveBookMark {
        public static final class Input {
            private List<OFDBookMark> Bookmarks = new ArrayList<>();

            public void addBookMarkName(String name) {
                OFDBookMark bookMark = new OFDBookMark();
                bookMark.setName(name);
                Bookmarks.add(bookMark);
            }
        }
    }

    public static final class ModifyBookMark {
        public static final class Input {
            private List<OFDBookMark> Bookmarks = new ArrayList<>();

            public void addBookMarkName(String name, String newName) {
                OFDBookMark bookMark = new OFDBookMark();
                bookMark.setName(name);
                bookMark.setNewName(newName);
                Bookmarks.add(bookMark);
            }
        }
    }

    public static final class AddResource {
        public static final class Input {
            private String Type;
            private String FilePath;

            public void setType(String type) {
                Type = type;
            }

            public void setFilePath(String filePath) {
                FilePath = filePath;
            }
        }
    }

    public static final class ModifyResource {
        public static final class Input {
        }
    }

    public static final class GetActions {
        public static final class Output {
            private List<GraphicUnit> Appearance;

            public List<GraphicUnit> getAppearance() {
                return Appearance;
            }
        }
    }

    public static final class Export {
        public static final class Input {
            private String DestType;
            private String PageRange;
            /**
             * An ExportImage.ExportImageWH or ExportImage.ExportImagePageZoom.
             */
            private Object ImageOptions;

            public void setDestType(String destType) {
                DestType = destType;
            }

            public void setPageRange(String pageRange) {
                PageRange = pageRange;
            }

            public void setImageOptions(Object imageOptions) {
                ImageOptions = imageOptions;
            }
        }
    }

    public static final class ExportToFile {
        public static final class Input {
        }
    }

    public static final class ExportToBuffer {
        public static final class Input {
        }
    }

    public static final class ModifyTextDoc {
        public static final class Input {
            /**
             * "remove" or "modify".
             */
            private String Type;
            private HashMap<String, String> CustomDatas;

            public void setType(String type) {
                Type = type;
            }

            public void setCustomDatas(HashMap<String, String> customDatas) {
                CustomDatas = customDatas;
            }
        }
    }

    public static final class GetAttachmentInfo {
        public static final class Output {
            private List<Attachment> Attachments;

            public List<Attachment> getAttachments() {
                return Attachments;
            }
        }
    }

    public static final class ExportAttachment {
        public static final class Input {
            private final String ID;
            private final String FilePath;

            public Input(String id, String filePath) {
                ID = id;
                FilePath = filePath;
            }
        }
    }

    public static final class InsertDocument {
        public static final class Input {
            private String OtherFile;
            private int InsertIndex;
            private String Range;

            public void setOtherFile(String otherFile) {
                OtherFile = otherFile;
            }

            public void setInsertIndex(int insertIndex) {
                InsertIndex = insertIndex;
            }

            public void setRange(String range) {
                Range = range;
            }
        }
    }

    public static final class DocSplit {
        public static final class Input {
            private String Range;
            private String FilePath;

            public void setRange(String range) {
                Range = range;
            }

            public void setFilePath(String filePath) {
                FilePath = filePath;
            }
        }
    }

    public static final class SearchText {
        public static final class Input {
            private String SearchText;
            private boolean WholeWord;
            private boolean CaseSensitive;
            private boolean SBCSensitive;
            private String Range;

            public void setSearchText(String searchText) {
                SearchText = searchText;
            }

            public void setWholeWord(boolean wholeWord) {
                WholeWord = wholeWord;
            }

            public void setCaseSensitive(boolean caseSensitive) {
                CaseSensitive = caseSensitive;
            }

            public void setSBCSensitive(boolean SBCSensitive) {
                this.SBCSensitive = SBCSensitive;
            }

            public void setRange(String range) {
                Range = range;
            }
        }

        public static final class Output {
            private List<SearchTextLine> SearchList;

            public List<SearchTextLine> getSearchList() {
                return SearchList;
            }
        }
    }

    public static final class GetOutLine {
        public static final class Output {
            private List<OutLine> Outlines;

            public List<OutLine> getOutlines() {
                return Outlines;
            }
        }
    }
}
