/*
 * Formats and builds the arming schedules used in camera alarm configs. A day's times are a 48-bit
 * mask with one bit per half-hour slot: bit 0 is 00:00 and bit 47 is 23:30. getTime(int, int, int,
 * int) builds such a mask from a start and an end time. getTimeStr and getTime(long, boolean) read
 * the mask's first run of set bits back as text. A week is a long array with one mask per day,
 * Monday at index 0, where a positive entry marks that day as armed; getScheduleStr, isEveryDay,
 * isWorkDay and isWeekend classify it, and isAllDay and getTime(long[]) use the last armed day's
 * mask.
 */
package com.zendevo.camera.util;

public class CameraUtil {


    /**
     * 布防查询，灵敏度查询
     */
    public static String getSensitivityStr(int sensitivity) {
        // Maps 0 to low, 1 to medium, 2 to high, 3 to lower and 4 to very low; values outside 0 to
        // 4 return the empty string.
        String sensitivityStr = "";
        switch (sensitivity) {
            case 0:
                sensitivityStr = "低";
                break;
            case 1:
                sensitivityStr = "中";
                break;
            case 2:
                sensitivityStr = "高";
                break;
            case 3:
                sensitivityStr = "较低";
                break;
            case 4:
                sensitivityStr = "特低";
                break;
        }
        return sensitivityStr;
    }


    /**
     * 布防查询，时间查询(数组)
     */
    public static String getScheduleStr(long[] schedule) {
        String scheduleStr = "";
        // Null or empty input returns the empty string. Only a seven-entry array can be named
        // every day, workdays or weekend, apart from a five-entry array whose entries are all
        // positive, which also reads as workdays.
        if (schedule != null && schedule.length != 0) {
            if (schedule.length == 7) {
                if (schedule[0] > 0 && schedule[1] > 0 && schedule[2] > 0 && schedule[3] > 0 && schedule[4] > 0 && schedule[5] > 0 && schedule[6] > 0) {
                    scheduleStr = "每天";
                } else if (schedule[0] > 0 && schedule[1] > 0 && schedule[2] > 0 && schedule[3] > 0 && schedule[4] > 0 && schedule[5] == 0 && schedule[6] == 0) {
                    scheduleStr = "工作日";
                } else if (schedule[0] == 0 && schedule[1] == 0 && schedule[2] == 0 && schedule[3] == 0 && schedule[4] == 0 && schedule[5] > 0 && schedule[6] > 0) {
                    scheduleStr = "周末";
                } else {
                    // Any other mix lists the armed days by name, each followed by a space, so {1,
                    // 0, 1, 0, 0, 0, 0} gives Monday and Wednesday with a trailing space.
                    StringBuilder builder = new StringBuilder();
                    for (int i = 0; i < schedule.length; i++) {
                        if (schedule[i] > 0) {
                            builder.append(getWeekIndexStr(i)).append(" ");
                        }
                    }
                    scheduleStr = builder.toString();
                }
            } else if (schedule.length == 5 && schedule[0] > 0 && schedule[1] > 0 && schedule[2] > 0 && schedule[3] > 0 && schedule[4] > 0) {
                scheduleStr = "工作日";
            } else {
                // Other lengths also list the armed days. getWeekIndexStr gives an empty name for
                // indices above 6, so such entries add only a space.
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < schedule.length; i++) {
                    if (schedule[i] > 0) {
                        builder.append(getWeekIndexStr(i)).append(" ");
                    }
                }
                scheduleStr = builder.toString();
            }
        }
        return scheduleStr;
    }

    /**
     * Uses the same test as the every-day branch of getScheduleStr. A length other than seven
     * gives false, and a null array throws NullPointerException.
     */
    public static boolean isEveryDay(long[] schedule) {
        return schedule.length == 7 && schedule[0] > 0 && schedule[1] > 0 && schedule[2] > 0 && schedule[3] > 0 && schedule[4] > 0 && schedule[5] > 0 && schedule[6] > 0;
    }

    /**
     * Needs the first five entries positive and the last two exactly zero, matching the workdays
     * branch of getScheduleStr.
     */
    public static boolean isWorkDay(long[] schedule) {
        return schedule.length == 7 && schedule[0] > 0 && schedule[1] > 0 && schedule[2] > 0 && schedule[3] > 0 && schedule[4] > 0 && schedule[5] == 0 && schedule[6] == 0;
    }

    /**
     * Needs the first five entries exactly zero and the last two positive, matching the weekend
     * branch of getScheduleStr.
     */
    public static boolean isWeekend(long[] schedule) {
        return schedule.length == 7 && schedule[0] == 0 && schedule[1] == 0 && schedule[2] == 0 && schedule[3] == 0 && schedule[4] == 0 && schedule[5] > 0 && schedule[6] > 0;
    }

    /**
     * 布防查询，时间查询
     */
    public static String getTimeStr(long timeLong) {
        // Left-pads the binary form to 48 characters, so that character j stands for bit 47 - j,
        // which is half-hour slot 47 - j.
        String strBinary = Long.toBinaryString(timeLong);
        StringBuilder sb = new StringBuilder();
        if (strBinary.length() < 48) {
            for (int i = 0; i < 48 - strBinary.length(); i++) {
                sb.append("0");
            }
        }
        sb.append(strBinary);
        String binaryNum = sb.toString();

        char[] binaryCharArray = binaryNum.toCharArray();

        boolean isStart = false;
        int time;
        StringBuilder startT = new StringBuilder();
        // Scans from the least significant bit upward. Slot k = 47 - j starts at hour k / 2, on
        // :00 when k is even (j odd) and on :30 when k is odd. The first set bit gives the start,
        // the first clear bit after it gives the end, and only this first run is reported.
        for (int j = binaryCharArray.length - 1; j >= 0; j--) {
            if (!isStart) {
                if (Integer.parseInt(String.valueOf(binaryCharArray[j])) == 1) {
                    isStart = true;
                    if ((j + 1) % 2 == 0) {
                        time = (48 - 1 - j) / 2;
                        startT.append(time >= 10 ? String.valueOf(time) : "0" + time).append(":00");
                    } else {
                        time = (48 - 1 - j) / 2;
                        startT.append(time >= 10 ? String.valueOf(time) : "0" + time).append(":30");
                    }
                }
            }
            // For 12 (bits 2 and 3), the start is found at j = 45, which is slot 2, giving 01:00.
            // The clear bit at j = 43, slot 4, gives the end, so the result is 01:00 - 02:00.
            if (isStart && Integer.parseInt(String.valueOf(binaryCharArray[j])) == 0) {
                startT.append(" - ");
                if ((j + 1) % 2 == 0) {
                    time = (48 - 1 - j) / 2;
                    startT.append(time >= 10 ? String.valueOf(time) : "0" + time).
                            append(":00");
                } else {
                    time = (48 - 1 - j) / 2;
                    startT.append(time >= 10 ? String.valueOf(time) : "0" + time).
                            append(":30");
                }
                break;
            }

            // A run still set at bit 47 has no clear slot after it, so it ends at 23:59.
            if (isStart && j == 0) {
                startT.append(" - ");
                startT.append("23:59");
            }
        }
        // Zero has no set bit, so it yields 00:00 - 00:00.
        return startT.toString().length() > 0 ? startT.toString() : "00:00 - 00:00";
    }

    /**
     * Index 0 is Monday through index 6, which is Sunday; any other index gives the empty string.
     */
    private static String getWeekIndexStr(int weekIndex) {
        String weekIndexStr = "";
        switch (weekIndex) {
            case 0:
                weekIndexStr = "周一";
                break;
            case 1:
                weekIndexStr = "周二";
                break;
            case 2:
                weekIndexStr = "周三";
                break;
            case 3:
                weekIndexStr = "周四";
                break;
            case 4:
                weekIndexStr = "周五";
                break;
            case 5:
                weekIndexStr = "周六";
                break;
            case 6:
                weekIndexStr = "周日";
                break;
        }
        return weekIndexStr;
    }

    /**
     * 判断是否24小时全部;
     */
    public static boolean isAllDay(long[] schedule) {
        boolean bAllDay = false;
        // Scanning from the end, only the last positive entry is compared with the full-day mask,
        // and earlier days are ignored. An all-zero or empty array gives false.
        for (int j = schedule.length - 1; j >= 0; j--) {
            if (schedule[j] > 0) {
                bAllDay = getAllDay() == schedule[j];
                break;
            }
        }
        return bAllDay;
    }

    /**
     * 布防查询，时间查询，return一个具体的时间点
     */
    public static long getTime(long[] schedule) {
        long time = 0;
        // Returns the last positive entry, or 0 when no entry is positive or the array is empty.
        for (int i = schedule.length - 1; i >= 0; i--) {
            if (schedule[i] > 0) {
                time = schedule[i];
                break;
            }
        }
        return time;
    }

    /**
     * 布防查询，时间查询，return一个具体的时间点
     */
    public static String getTime(long timeLong, boolean isEnd) {
        // With isEnd false, returns the start of the first set run. With isEnd true, returns the
        // first clear slot after that run, or 23:59 if the run reaches the last slot. Zero gives
        // "00:00".
        String strBinary = Long.toBinaryString(timeLong);
        StringBuilder sb = new StringBuilder();
        if (strBinary.length() < 48) {
            for (int i = 0; i < 48 - strBinary.length(); i++) {
                sb.append("0");
            }
        }
        sb.append(strBinary);
        String binaryNum = sb.toString();

        char[] binaryCharArray = binaryNum.toCharArray();

        boolean isStart = false;
        int time;
        StringBuilder startT = new StringBuilder();
        // With 12 and isEnd false, the loop breaks at j = 45 and returns 01:00. With isEnd true,
        // it goes on to the clear bit at j = 43 and returns 02:00.
        for (int j = binaryCharArray.length - 1; j >= 0; j--) {
            if (!isStart) {
                if (Integer.parseInt(String.valueOf(binaryCharArray[j])) == 1) {
                    isStart = true;
                    if (!isEnd) {
                        if ((j + 1) % 2 == 0) {
                            time = (48 - 1 - j) / 2;
                            startT.append(time >= 10 ? String.valueOf(time) : "0" + time).append(":00");
                        } else {
                            System.out.println("================22222:" + j);
                            time = (48 - 1 - j) / 2;
                            startT.append(time >= 10 ? String.valueOf(time) : "0" + time).append(":30");
                        }
                        break;
                    }
                }
            }

            if (isStart && Integer.parseInt(String.valueOf(binaryCharArray[j])) == 0) {
                if ((j + 1) % 2 == 0) {
                    time = (48 - 1 - j) / 2;
                    startT.append(time >= 10 ? String.valueOf(time) : "0" + time).
                            append(":00");
                } else {
                    time = (48 - 1 - j) / 2;
                    startT.append(time >= 10 ? String.valueOf(time) : "0" + time).
                            append(":30");
                }
                break;
            }

            if (isStart && j == 0) {
                startT.append("23:59");
            }
        }
        return startT.toString().length() > 0 ? startT.toString() : "00:00";
    }


    /**
     * 设置时间查询
     */
    public static long getTime(int startHour, int startMinute, int endHour, int endMinute) {
        // Position i becomes character i of a 48-digit binary string, most significant digit
        // first, so position i sets bit 47 - i, which is half-hour slot 47 - i.
        long[] param = new long[48];
        // The end slot is endHour * 2, plus 1 for a minute of 30 and plus 2 for any minute past
        // 30, so 23:59 reaches slot 48 and 09:15 rounds down to 09:00. For the start slot, only a
        // minute of exactly 30 adds a half hour.
        int startIndex = 48 - (endHour * 2 + (endMinute > 30 ? 2 : endMinute == 30 ? 1 : 0));
        int endIndex = 48 - (startHour * 2 + (startMinute == 30 ? 1 : 0));
        // Positions startIndex to endIndex - 1 are the slots from the start slot up to, but not
        // including, the end slot. For 01:00 to 02:00, startIndex is 44 and endIndex is 46, so
        // bits 3 and 2 are set and the result is 12, which getTimeStr reads as 01:00 - 02:00. An
        // end not after the start sets nothing and gives 0. The range 00:00 to 23:59 equals
        // getAllDay. An hour that puts a written index outside 0 to 47 throws
        // ArrayIndexOutOfBoundsException.
        for (int i = startIndex; i < endIndex; i++) {
            param[i] = 1;
        }
        StringBuilder sb = new StringBuilder();
        for (long n : param) {
            sb.append(n);
        }

        System.out.println("======================startIndex:" + startIndex);
        System.out.println("======================endIndex:" + endIndex);
        System.out.println("======================startHour:" + startHour);
        System.out.println("======================startMinute:" + startMinute);
        System.out.println("======================endHour:" + endHour);
        System.out.println("======================endMinute:" + endMinute);
        System.out.println("======================sb:" + sb.toString());
        // The string has exactly 48 digits, so the value is at most 2^48 - 1 and fits in a long.
        return Long.valueOf(sb.toString(), 2);
    }

    /**
     * Reads the digits most significant first and shifts after every digit but the last, so "1100"
     * gives 12 and an empty string gives 0. Each character adds its offset from '0', so only the
     * digits 0 and 1 give a binary reading.
     */
    private static long binToLong(String binaryNum) {
        long total = 0;
        char[] binaryCharArray = binaryNum.toCharArray();
        for (int x = 0; x < binaryCharArray.length; x++) {
            total += (binaryCharArray[x] - '0');
            if (x != binaryCharArray.length - 1) {
                total = total << 1;
            }
        }

        return total;
    }

    /**
     * 获取全天布防时间 :11111111 11111111 11111111 11111111 11111111 11111111=281474976710655
     */
    public static long getAllDay() {
        // This is 2^48 - 1, the mask with all 48 half-hour slots set.
        return 281474976710655L;
    }
}
