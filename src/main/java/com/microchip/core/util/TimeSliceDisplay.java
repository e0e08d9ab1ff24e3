/*
 * Formats a time in seconds as a rounded value in s, ms, us or ns, and parses such text back to
 * seconds. roundNDecimals does the rounding in both directions.
 */
package com.microchip.core.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class TimeSliceDisplay {



        /**
         * Converts a time in seconds to a string in s, ms, us or ns,
         * rounded to the given number of decimals.
         *
         * @param time
         * @return
         */

        public static String getDoubleToStringTime(double time,int precision){
            double timeToTest =time;
            int counter=0;
            String units;

            // Each loop pass is one decimal shift. For 0.0025 the value goes to 0.025, then 0.25,
            // then 2.5, so counter becomes 3.
            if(time>0){ // count the decimal shifts needed to reach a value of at least 1
                while(timeToTest<1) {
                    timeToTest =timeToTest*10;
                    counter++;
                }
            }else{
                // Zero and negative times skip the loop and are always shown in ns. For example, 0
                // gives "0.0 ns".
                counter=7;
            }

            if (counter==0){ //time >= 1
                time=roundNDecimals(time,precision);
                units=" s";
            }else if(counter>6){ //time < 0.000001
                time=roundNDecimals(time*1000000000,precision);
                units=" ns";
            }else if(counter>3){ //time < 0.001
                time=roundNDecimals((time*1000000),precision);
                units=" us";
            }else{ //time < 1
                time=roundNDecimals(time*1000,precision);
                units=" ms";
            }

            // String.valueOf always prints a decimal part, as in "20.0 us". Magnitudes of 1e7 or
            // more come out in E notation, so -0.5 s gives "-5.0E8 ns".
            String returnValue = String.valueOf(time)+units;
            return returnValue;
        }

        public static double roundNDecimals(double d,int precision) {
            // Precision 2 gives "#.##" and precision 3 gives "#.###". Any precision of 1 or less
            // still keeps one decimal, "#.#".
            String precisionFormat="#.#";
            while (--precision>0)
                precisionFormat+="#";

            DecimalFormat df = new DecimalFormat(precisionFormat);
            DecimalFormatSymbols dfs = new DecimalFormatSymbols();
            // The separator is fixed to '.' so Double.valueOf can parse the formatted text in
            // locales that use a comma.
            dfs.setDecimalSeparator('.');
            df.setDecimalFormatSymbols(dfs);
            return Double.valueOf(df.format(d));
        }

        //converts a string made by getDoubleToStringTime back to seconds
        public static double getStringToDoubleTimeSecs(String str, int precision){
            double time;
            // Text without a space yields 0.0.
            int index = str.indexOf(' ');
            if(index>=0){
                String valueString = str.substring(0,index).trim();
                time =Double.parseDouble(valueString);

                // "s" is tested last because "ms", "us" and "ns" all contain it. For example, "2.5
                // ms" is rounded to 2.5 and then divided to give 0.0025.
                if(str.contains("ms")){
                    time =roundNDecimals(time,precision)/1000;
                }else if(str.contains("us")){
                    time =roundNDecimals(time,precision)/1000000;
                }else if(str.contains("ns")){
                    time =roundNDecimals(time,precision)/1000000000;
                }else if(str.contains("s")) {
                    time = roundNDecimals(time, precision);
                }else{
                    // A unit containing no "s" yields 0.0.
                    time=0.0;
                }
            }else{
                time = 0.0;
            }

            return time;
        }
}
