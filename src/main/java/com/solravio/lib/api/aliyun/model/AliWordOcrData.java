/*
 * Holds an OCR result in nested types whose fields Gson fills from JSON by the keys in
 * @SerializedName, such as prism_wnum into wordCount or prism_rowsInfo into rowsInfo. The
 * top-level result owns lists of paragraph, row and word entries, and a word entry owns lists of
 * character boxes and positions. Each data type is also Parcelable. Its writeToParcel writes its
 * int fields in a fixed order, and its static CREATOR rebuilds it through the Parcel constructor.
 * That constructor first runs the no-arg constructor for the remaining defaults, then reads the
 * ints back in that same order.
 */
package com.solravio.lib.api.aliyun.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import lc.i_2;

import com.google.gson.annotations.SerializedName;

import wc.g_2;
import wc.k_2;

/**
 * Top-level OCR result with two width and height pairs, a rotation angle, a word count, the
 * recognized text and the three element lists.
 */
public class AliWordOcrData implements Parcelable{
    /**
     * wordCount is filled from the JSON key prism_wnum. The other prism_ keys fill the version and
     * list fields, and the remaining keys match their field names.
     */
    @SerializedName("prism_wnum")
    private int wordCount;
    @SerializedName("orgHeight")
    private int orgHeight;
    @SerializedName("orgWidth")
    private int orgWidth;
    @SerializedName("angle")
    private int angle;
    @SerializedName("height")
    private int height;
    @SerializedName("width")
    private int width;
    @SerializedName("content")
    private final String content;
    @SerializedName("prism_version")
    private final String prismVersion;
    /**
     * paragraphsInfo and wordsInfo have no getter in this class. Only rowsInfo is exposed, through
     * getRows.
     */
    @SerializedName("prism_paragraphsInfo")
    private List<? extends AliWordRecoDataParagraph> paragraphsInfo;
    @SerializedName("prism_rowsInfo")
    private List<? extends AliWordRecoDataRow> rowsInfo;
    @SerializedName("prism_wordsInfo")
    private List<? extends AliWordRecoDataWord> wordsInfo;

    /**
     * Sets the String and list fields before anything else runs, so an object that Gson fills only
     * partly, or one rebuilt from a Parcel, starts from these values.
     */
    public AliWordOcrData() {
        content = "";
        prismVersion = "";
        paragraphsInfo = i_2.e();
        rowsInfo = i_2.e();
        wordsInfo = i_2.e();
    }

    /**
     * Reads six ints in the order writeToParcel writes them: angle, width, height, orgWidth,
     * orgHeight, wordCount. Reordering either side shifts the later values; for example, swapping
     * width and height on one side turns a 640x480 entry into 480x640.
     */
    public AliWordOcrData(Parcel parcel) {
        this();
        k_2.e(parcel, "parcel");
        angle = parcel.readInt();
        width = parcel.readInt();
        height = parcel.readInt();
        orgWidth = parcel.readInt();
        orgHeight = parcel.readInt();
        wordCount = parcel.readInt();
    }

    public final String getContent() {
        return content;
    }

    /**
     * Returns the stored list itself through an unchecked cast. Its elements are rows or
     * subclasses of the row type, so reading them as AliWordRecoDataRow holds.
     */
    public final List<AliWordRecoDataRow> getRows() {
        return (List<AliWordRecoDataRow>) rowsInfo;
    }

    /**
     * Returns 0 because only ints are written and no file descriptors go into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    // Only the numeric fields are written to the parcel
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        k_2.e(parcel, "parcel");
        parcel.writeInt(angle);
        parcel.writeInt(width);
        parcel.writeInt(height);
        parcel.writeInt(orgWidth);
        parcel.writeInt(orgHeight);
        parcel.writeInt(wordCount);
    }


    /**
     * Android finds this public static field by the name CREATOR when unparceling. The null
     * argument goes to a constructor that ignores it and delegates to the no-arg one.
     */
    public static final AliWordOcrDataCreator CREATOR = new AliWordOcrDataCreator(null);


    /**
     * Rebuilds results from a Parcel and allocates arrays of them. It keeps no state, so the one
     * static instance can be shared.
     */
    public static final class AliWordOcrDataCreator implements Parcelable.Creator<AliWordOcrData> {

        public AliWordOcrDataCreator() {}

        public AliWordOcrDataCreator(g_2 marker) {
            this();
        }

        @Override
        public AliWordOcrData createFromParcel(Parcel parcel) {
            k_2.e(parcel, "parcel");
            return new AliWordOcrData(parcel);
        }

        @Override
        public AliWordOcrData[] newArray(int size) {
            return new AliWordOcrData[size];
        }
    }

    /**
     * One recognized row with its text and a numeric id. Only rowId crosses a Parcel.
     */
    public static class AliWordRecoDataRow implements Parcelable{

        @SerializedName("word")
        private final String word;
        @SerializedName("rowId")
        private int rowId;

        public AliWordRecoDataRow() {
            word = "";
        }

        /**
         * The single int read here must match the single int that writeToParcel writes.
         */
        public AliWordRecoDataRow(Parcel parcel) {
            this();
            k_2.e(parcel, "parcel");
            rowId = parcel.readInt();
        }

        public final String getWord() {
            return word;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            k_2.e(parcel, "parcel");
            parcel.writeInt(rowId);
        }


        public static final RowCreator CREATOR = new RowCreator(null);


        public static final class RowCreator implements Creator<AliWordRecoDataRow> {

            public RowCreator() {}

            public RowCreator(g_2 marker) {
                this();
            }

            @Override
            public AliWordRecoDataRow createFromParcel(Parcel parcel) {
                k_2.e(parcel, "parcel");
                return new AliWordRecoDataRow(parcel);
            }

            @Override
            public AliWordRecoDataRow[] newArray(int size) {
                return new AliWordRecoDataRow[size];
            }
        }

    }

    /**
     * One recognized paragraph with its id and text. The class has no getters, and only
     * paragraphId is parceled.
     */
    public static class AliWordRecoDataParagraph implements Parcelable{

        @SerializedName("paragraphId")
        private int paragraphId;

        @SerializedName("word")
        private final String word;

        public AliWordRecoDataParagraph() {
            word = "";
        }

        public AliWordRecoDataParagraph(Parcel parcel) {
            this();
            k_2.e(parcel, "parcel");
            paragraphId = parcel.readInt();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            k_2.e(parcel, "parcel");
            parcel.writeInt(paragraphId);
        }


        public static final ParagraphCreator CREATOR = new ParagraphCreator(null);


        public static final class ParagraphCreator implements Creator<AliWordRecoDataParagraph> {

            public ParagraphCreator() {}

            public ParagraphCreator(g_2 marker) {
                this();
            }

            @Override
            public AliWordRecoDataParagraph createFromParcel(Parcel parcel) {
                k_2.e(parcel, "parcel");
                return new AliWordRecoDataParagraph(parcel);
            }

            @Override
            public AliWordRecoDataParagraph[] newArray(int size) {
                return new AliWordRecoDataParagraph[size];
            }
        }
    }

    /**
     * One recognized word with its box, angle, direction, paragraph id, prob value, text, and
     * nested character and position lists.
     */
    public static class AliWordRecoDataWord implements Parcelable{

        @SerializedName("prob")
        private int prob;

        @SerializedName("paragraphId")
        private int paragraphId;

        @SerializedName("height")
        private int height;
        @SerializedName("width")
        private int width;
        @SerializedName("direction")
        private int direction;
        @SerializedName("angle")
        private int angle;
        @SerializedName("word")
        private final String word;
        @SerializedName("y")
        private int yPos;
        @SerializedName("x")
        private int xPos;
        @SerializedName("charInfo")
        private List<? extends AliWordRecoDataWordCharInfo> charInfo;

        @SerializedName("pos")
        private List<? extends AliWordRecoDataWordPos> pos;

        public AliWordRecoDataWord() {
            word = "";
            pos = i_2.e();
            charInfo = i_2.e();
        }

        /**
         * Reads eight ints in the exact order writeToParcel writes them: angle, direction, width,
         * height, xPos, yPos, paragraphId, prob. The word text and both lists keep the values the
         * no-arg constructor set.
         */
        public AliWordRecoDataWord(Parcel parcel) {
            this();
            k_2.e(parcel, "parcel");
            angle = parcel.readInt();
            direction = parcel.readInt();
            width = parcel.readInt();
            height = parcel.readInt();
            xPos = parcel.readInt();
            yPos = parcel.readInt();
            paragraphId = parcel.readInt();
            prob = parcel.readInt();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            k_2.e(parcel, "parcel");
            parcel.writeInt(angle);
            parcel.writeInt(direction);
            parcel.writeInt(width);
            parcel.writeInt(height);
            parcel.writeInt(xPos);
            parcel.writeInt(yPos);
            parcel.writeInt(paragraphId);
            parcel.writeInt(prob);
        }


        public static final WordCreator CREATOR = new WordCreator(null);


        public static final class WordCreator implements Creator<AliWordRecoDataWord> {

            public WordCreator() {}

            public WordCreator(g_2 marker) {
                this();
            }

            @Override
            public AliWordRecoDataWord createFromParcel(Parcel parcel) {
                k_2.e(parcel, "parcel");
                return new AliWordRecoDataWord(parcel);
            }

            @Override
            public AliWordRecoDataWord[] newArray(int size) {
                return new AliWordRecoDataWord[size];
            }
        }
    }

    /**
     * A single point. The parcel order is xPos then yPos, which differs from the field declaration
     * order, and both Parcel methods must keep it.
     */
    public static class AliWordRecoDataWordPos implements Parcelable{

        @SerializedName("y")
        private int yPos;
        @SerializedName("x")
        private int xPos;

        public AliWordRecoDataWordPos() {}

        public AliWordRecoDataWordPos(Parcel parcel) {
            this();
            k_2.e(parcel, "parcel");
            xPos = parcel.readInt();
            yPos = parcel.readInt();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            k_2.e(parcel, "parcel");
            parcel.writeInt(xPos);
            parcel.writeInt(yPos);
        }


        public static final WordPosCreator CREATOR = new WordPosCreator(null);


        public static final class WordPosCreator implements Creator<AliWordRecoDataWordPos> {

            public WordPosCreator() {}

            public WordPosCreator(g_2 marker) {
                this();
            }

            @Override
            public AliWordRecoDataWordPos createFromParcel(Parcel parcel) {
                k_2.e(parcel, "parcel");
                return new AliWordRecoDataWordPos(parcel);
            }

            @Override
            public AliWordRecoDataWordPos[] newArray(int size) {
                return new AliWordRecoDataWordPos[size];
            }
        }
    }

    /**
     * One character box. The JSON keys w and h fill width and height, and x and y fill xPos and
     * yPos.
     */
    public static class AliWordRecoDataWordCharInfo implements Parcelable{

        @SerializedName("prob")
        private int prob;
        @SerializedName("h")
        private int height;
        @SerializedName("w")
        private int width;
        @SerializedName("y")
        private int yPos;

        @SerializedName("x")
        private int xPos;
        @Override
        public int describeContents() {
            return 0;
        }

        @SerializedName("word")
        private final String word;

        public AliWordRecoDataWordCharInfo() {
            word = "";
        }

        /**
         * Reads five ints in writeToParcel's order: xPos, yPos, width, height, prob.
         */
        public AliWordRecoDataWordCharInfo(Parcel parcel) {
            this();
            k_2.e(parcel, "parcel");
            xPos = parcel.readInt();
            yPos = parcel.readInt();
            width = parcel.readInt();
            height = parcel.readInt();
            prob = parcel.readInt();
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            k_2.e(parcel, "parcel");
            parcel.writeInt(xPos);
            parcel.writeInt(yPos);
            parcel.writeInt(width);
            parcel.writeInt(height);
            parcel.writeInt(prob);
        }


        public static final CharInfoCreator CREATOR = new CharInfoCreator(null);


        public static final class CharInfoCreator implements Creator<AliWordRecoDataWordCharInfo> {

            public CharInfoCreator() {}

            public CharInfoCreator(g_2 marker) {
                this();
            }

            @Override
            public AliWordRecoDataWordCharInfo createFromParcel(Parcel parcel) {
                k_2.e(parcel, "parcel");
                return new AliWordRecoDataWordCharInfo(parcel);
            }

            @Override
            public AliWordRecoDataWordCharInfo[] newArray(int size) {
                return new AliWordRecoDataWordCharInfo[size];
            }
        }
    }
}
