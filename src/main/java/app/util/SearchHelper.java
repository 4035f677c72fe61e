/*
 * Converts text to lower-case, toneless pinyin through pinyin4j, using one lazily created shared
 * instance.
 */
package app.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/** Chinese text to pinyin, for sorting and searching by letters. */
public class SearchHelper {

    public static SearchHelper instance;
    public final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    public SearchHelper() {
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
    }

    public static SearchHelper getInstance() {
        // Not synchronized, so two threads arriving together may each build an instance; both
        // carry the same format settings.
        if (instance == null) {
            instance = new SearchHelper();
        }
        return instance;
    }

    /** Each Chinese character becomes its (first) pinyin; other characters stay as they are. */
    public String getPinyin(String text) {
        StringBuilder builder = new StringBuilder();
        for (char c : text.toCharArray()) {
            String[] pinyin = null;
            try {
                // Returns null for characters that are not Chinese, and those characters are then
                // kept as they are.
                pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                // Only an invalid format combination throws here. The character is then appended
                // unchanged.
                e.printStackTrace();
            }
            // A character with several readings contributes only its first one.
            builder.append(pinyin != null && pinyin.length > 0 ? pinyin[0] : String.valueOf(c));
        }
        return builder.toString();
    }
}
