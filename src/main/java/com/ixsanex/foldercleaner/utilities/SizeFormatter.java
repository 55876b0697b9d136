package com.ixsanex.foldercleaner.utilities;

import java.text.DecimalFormat;
import java.text.ParsePosition;

public class SizeFormatter {
    private static DecimalFormat formatter = new DecimalFormat("#.##");   // Get 2 place of Decimal 
    public static String[] units = {" Bytes", " KB", " MB", " GB"};
    private static double[] multipliers = new double[]{1, 1024, 1024 * 1024, 1024 * 1024 * 1024};

    public static double parseSize(String formattedSize) { // Parses Decimal and Gets Value
        if (formattedSize != null) {
            for (int i = 0; i < 4; i++) {
                if (formattedSize.contains(units[i]))   {
                    // The unit text must match with its leading space. For example, "1.5 MB" gives
                    // 1.5 * 1048576 = 1572864. Null or unitless text returns 0. The number is read
                    // by the formatter that wrote it, so a locale's decimal comma is read too.
                    return formatter.parse(formattedSize.replace(units[i], ""), new ParsePosition(0)).doubleValue() * multipliers[i];
                }
            }
        }
        return 0;
    }

    /**
     * index is the unit of the incoming size, normally 0 for bytes. Each step divides by 1024,
     * e.g. 1536 bytes gives 1.5 KB. The index must not pass 3.
     */
    public static String formatSize(double size, int index) { //Converts size into Byte -> KB -> GB
        if (size >= 1024) {
            return formatSize(size / 1024, index + 1);
        } else {
            return formatter.format(size) + units[index];
        }
    }
}
