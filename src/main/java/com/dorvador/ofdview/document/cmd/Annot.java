/*
 * Request and response shapes for annotation commands, grouped as nested classes: a visibility
 * toggle input, an output carrying an annotation count with a list of parameter strings, and a
 * watermark input pairing a page range with a watermark. The output has only getters, so its
 * fields are filled by something outside this class.
 */
package com.dorvador.ofdview.document.cmd;

import com.dorvador.ofdview.document.models.Range;
import com.dorvador.ofdview.document.models.Watermark;

import java.util.List;

public class Annot {
    public static class Visible {
        public static final class Input {
            /**
             * Defaults to true, so an Input built without calling setVisible requests visible
             * annotations.
             */
            private boolean Visible = true;

            public boolean isVisible() {
                return Visible;
            }

            public void setVisible(boolean visible) {
                Visible = visible;
            }
        }
    }


    public static class GetPurposeAnnotParams {
        public static class Output {
            private int AnnotCount;
            private List<String> AnnotParameters;

            public int getAnnotCount() {
                return AnnotCount;
            }

            public List<String> getAnnotParameters() {
                return AnnotParameters;
            }
        }
    }

    public static class AddWatermark {
        public static final class Input {
            private Range PageRange;
            private Watermark Watermark;

            /**
             * Sets both fields in one call, so a watermark is always stored together with the
             * pages it targets; either argument is kept as given, including null.
             */
            public void setWatermark(Range pageRange, Watermark watermark) {
                PageRange = pageRange;
                Watermark = watermark;
            }
        }
    }

}
