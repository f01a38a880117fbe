/*
 * Static settings and UI strings shared by the whole program: the reader's colours, timing, letter
 * range and option bit fields, which the settings form in ML reads and overwrites. It also holds
 * every label, kept as one string split by ML.Text.
 */
package E;

final class I
{
    public static int backColor = 0x10000C0;
    public static int textColor = 0x1FFFF80;
    public static int scrollDelay = 0x1001F40;
    public static int spacing = 0x1000101;
    public static int zero = 0;
    public static short firstLetter = 0x410;
    public static short lastLetter = 0x44f;
    /**
     * Bit 1 lights the screen during autoscroll; bit 2 keeps the light always on.
     */
    public static byte lightOptions = 0x03;
    public static byte hyphenation = 0x01;
    public static byte vibration = 0x00;
    /**
     * The low two bits index the font size (0 to 3), bit 4 means bold and bit 128 means justified
     * text.
     */
    public static byte textOptions = (byte)0xc2;
    /**
     * Bit 4 turns on smooth autoscroll; bit 0x20 stops ML.InfoDialog adding the time-zone offset.
     */
    public static byte readerOptions = 0x45;
    public static short sizeC = 0x100;
    /**
     * Each label ends with '|'. Text(n) returns segment n counted from 0, so a final segment
     * without its '|' could never be returned. Segment 41 is trimmed before use, so its padding
     * does not show.
     */
    public static String labels = "Список глав|Читать|Настройки|"
		+ "Помощь|O программе|Выход|Найти|Назад|" + 
		"подготовка...|Книга повреждена\n\n|поиск...|" + 
		"Текст не найден|Информация|Время: |\nПозиция:\n  |" + 
		"%)\nРазмер:\n  |Дальше|Выбор|" + 
		"Шрифт|минимальный|мелкий|средний|крупный|" + 
		"Жирный|Всегда свет|Автолистание|с подсветкой|с вибрацией|плавное|" + 
		"Переносы|по словам|по слогам|Цвет букв/фона|Яркость|Пароль|" + 
		"Ввод|Пароль неверен|b)\nОсталось читать:\n  |" + 
		"Слишком большая глава\n|Выравнивание|Книгу подготовил(а) | J. Doe (jdoe@mail.example)                                                                                      |.\n" + 
		"Сайт программы http://site.example|Инструкция:\n8 - вниз на одну строку,\n2 - вверх на одну строку,\n" + 
		"9 или левая функциональная клавиша - вниз на одну страницу,\n3 - вверх на одну страницу,\n1 - начало текста," + 
		"\n7 - конец текста,\n5 - переключить автолистание,\n4 - замедлить автолистание,\n" + 
		"6 - ускорить автолистание,\n0 - поиск,\n# и 0 - повторить поиск,\n* и 1..9 - поставить закладку," + 
		"\n# и 1..9 - перейти на закладку,\nвызов - информация,\nправая функциональная клавиша-выход.|";
}
