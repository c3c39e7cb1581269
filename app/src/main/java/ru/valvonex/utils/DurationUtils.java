package ru.valvonex.utils;

public class DurationUtils {

    /**
     * Форматирует длительность: если она меньше 10 минут, берётся строка duration
     * и форматируется по shortFormat, иначе минуты форматируются по longFormat
     *
     * @param min длительность в минутах
     * @return отформатированная строка
     */
    public static String parseDuration(int min,
                                       String duration,
                                       String longFormat,
                                       String shortFormat) {
        // Для коротких фильмов используем последние две части строки с длительностью
        if (min < 10 && !StringUtils.isEmpty(duration)) {
            // "1:05:30" uses only "05" and "30", so hours are dropped. A single part becomes
            // seconds, with "00" as minutes.
            String[] split = duration.split(":");
            if (split.length == 1) {
                return String.format(shortFormat, "00", split[0]);
            } else if (split.length == 2) {
                return String.format(shortFormat, split[0], split[1]);
            } else if (split.length == 3){
                return String.format(shortFormat, split[1], split[2]);
            }
        }
        // Also reached when the string has more than three parts.
        return String.format(longFormat, min);
    }

    /**
     * Парсит продолжительность из строки формата H:MM:SS или MM:SS или S
     *
     * @return длительность в секундах
     */
    public static long getDurationInSeconds(String duration) {
        int seconds = 0;
        int hours = 0;
        int minutes = 0;

        if (!StringUtils.isEmpty(duration)) {
            String[] split = duration.split(":");

            if (split.length == 1) {
                seconds = Integer.parseInt(split[0]);
            } else if (split.length == 2) {
                minutes = Integer.parseInt(split[0]);
                seconds = Integer.parseInt(split[1]);
            } else if (split.length == 3) {
                hours = Integer.parseInt(split[0]);
                minutes = Integer.parseInt(split[1]);
                seconds = Integer.parseInt(split[2]);
            }
        }

        // For example, "1:02:03" gives 3600 + 120 + 3 = 3723. More than three parts give 0, and
        // non-numeric parts throw NumberFormatException.
        return hours * 60 * 60 + minutes * 60 + seconds;
    }
}
