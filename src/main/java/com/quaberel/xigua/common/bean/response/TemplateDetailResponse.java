/*
 * Reply describing one template's layout: a background image, a width and height sent as strings,
 * and lists of fonts, image slots, QR code slots, red pocket slots, text boxes and business card
 * rows. The slot types all share ImgBean's box. VcardBean extends TextBean with a height and a row
 * type, so code that places text can take either.
 */
package com.quaberel.xigua.common.bean.response;

import java.util.List;

public class TemplateDetailResponse extends BaseBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String backimg;
        /**
         * width and height are strings, unlike the int coordinates of the boxes, so they must be
         * parsed to numbers before any arithmetic with those boxes.
         */
        private String width;
        private String height;
        /**
         * Each list stays null when the reply omits it, because nothing here sets a default.
         */
        private List<FontBean> font;
        private List<ImgBean> img;
        private List<QrCodeBean> qr_code;
        private List<RedpacketBean> redpacket;
        private List<TextBean> text;
        private List<VcardBean> vcard;

        public String getBackimg() {
            return backimg;
        }

        public String getWidth() {
            return width;
        }

        public String getHeight() {
            return height;
        }

        public List<FontBean> getFont() {
            return font;
        }

        public List<ImgBean> getImg() {
            return img;
        }

        public List<QrCodeBean> getQr_code() {
            return qr_code;
        }

        public List<RedpacketBean> getRedpacket() {
            return redpacket;
        }

        public List<TextBean> getText() {
            return text;
        }

        public List<VcardBean> getVcard() {
            return vcard;
        }

        public static class FontBean {
            private String font;
            private String url;

            public String getFont() {
                return font;
            }

            public String getUrl() {
                return url;
            }

        }

        /**
         * A box in template units: photo, QR code and red pocket slots share it.
         */
        public static class ImgBean {
            private int x;
            private int y;
            private int width;
            private int height;
            private String url;

            public int getX() {
                return x;
            }

            public int getY() {
                return y;
            }

            public int getWidth() {
                return width;
            }

            public int getHeight() {
                return height;
            }

            public String getUrl() {
                return url;
            }

        }

        /**
         * Adds nothing to ImgBean; the separate type only names the element type of the qr_code
         * list.
         */
        public static class QrCodeBean extends ImgBean {
        }

        /**
         * Likewise, this type only names the element type of the redpacket list.
         */
        public static class RedpacketBean extends ImgBean {
        }

        /**
         * A text box: x, y and width place it; size, line, align, color and font style it; and
         * text is its content.
         */
        public static class TextBean {
            private int x;
            private int y;
            private int width;
            private int size;
            private int line;
            private int align;
            private String color;
            private String font;
            private String text;

            public int getX() {
                return x;
            }

            public int getY() {
                return y;
            }

            public int getWidth() {
                return width;
            }

            public int getSize() {
                return size;
            }

            public int getLine() {
                return line;
            }

            public int getAlign() {
                return align;
            }

            public String getColor() {
                return color;
            }

            public String getFont() {
                return font;
            }

            public String getText() {
                return text;
            }

        }

        /**
         * A business card row: a text box with a height and the row type (0 company to 11 vdian).
         */
        public static class VcardBean extends TextBean {
            /**
             * TextBean has no height, so a card row gains one here alongside the inherited x, y
             * and width. Gson fills both the inherited and the new fields from one JSON object.
             */
            private int height;
            private int type;

            public int getHeight() {
                return height;
            }

            public int getType() {
                return type;
            }

        }
    }
}
