package E;

final class I
{
    /**
     * Colours are edited as hex text in the settings form and parsed back in base 16.
     */
    public static int backColor = 0x10000C0;
    public static int textColor = 0x1FFFF80;
    public static int scrollDelay = 0x1001F40;
    public static int spacing = 0x1000101;
    public static int zero = 0;
    public static short firstLetter = 0x410;
    public static short lastLetter = 0x44f;
    /**
     * Bit 0 keeps the backlight on during autoscroll and bit 1 keeps the light always on. Saving
     * rewrites the whole byte.
     */
    public static byte lightOptions = 0x03;
    /**
     * Hyphenation mode: 0 by words, 1 by syllables.
     */
    public static byte hyphenation = 0x01;
    /**
     * Nonzero means vibration during autoscroll.
     */
    public static byte vibration = 0x00;
    /**
     * Bits 0-1 hold the font size index 0..3, bit 2 bold, bit 7 justification. Saving the settings
     * form rebuilds the byte from these bits only.
     */
    public static byte textOptions = (byte)0xc2;
    /**
     * Bit 2 gives smooth autoscroll. If bit 5 is set, the info clock skips the time-zone offset.
     * Saving touches only bit 2.
     */
    public static byte readerOptions = 0x45;
    public static short sizeC = 0x100;
    /**
     * Entries are '|'-terminated and looked up by zero-based index through ML.Text, so even the
     * last entry needs a trailing '|'. The bar inside the credit literal makes the padded name a
     * separate entry, which is trimmed when shown.
     */
    public static String labels = "Список глав" + (char)124 + "Читать" + (char)124 + "Настройки" + (char)124
		+ "Помощь" + (char)124 + "O программе" + (char)124 + "Выход" + (char)124 + "Найти" + (char)124 + "Назад" + (char)124 + 
		"подготовка..." + (char)124 + "Книга повреждена" + (char)10 + (char)10 + (char)124 + "поиск..." + (char)124 + 
		"Текст не найден" + (char)124 + "Информация" + (char)124 + "Время: " + (char)124 + (char)10 + "Позиция:" + (char)10 + "  " + (char)124 + 
		"%)" + (char)10 + "Размер:" + (char)10 + "  " + (char)124 + "Дальше" + (char)124 + "Выбор" + (char)124 + 
		"Шрифт" + (char)124 + "минимальный" + (char)124 + "мелкий" + (char)124 + "средний" + (char)124 + "крупный" + (char)124 + 
		"Жирный" + (char)124 + "Всегда свет" + (char)124 + "Автолистание" + (char)124 + "с подсветкой" + (char)124 + "с вибрацией" + (char)124 + "плавное" + (char)124 + 
		"Переносы" + (char)124 + "по словам" + (char)124 + "по слогам" + (char)124 + "Цвет букв/фона" + (char)124 + "Яркость" + (char)124 + "Пароль" + (char)124 + 
		"Ввод" + (char)124 + "Пароль неверен" + (char)124 + "b)" + (char)10 + "Осталось читать:" + (char)10 + "  " + (char)124 + 
		"Слишком большая глава" + (char)10 + (char)124 + "Выравнивание" + (char)124 + "Книгу подготовил(а) | J. Doe (jdoe@mail.example)                                                                                      " + (char)124 + "." + (char)10 + 
		"Сайт программы http://site.example" + (char)124 + "Инструкция:" + (char)10 + "8 - вниз на одну строку," + (char)10 + "2 - вверх на одну строку," + (char)10 + 
		"9 или левая функциональная клавиша - вниз на одну страницу," + (char)10 + "3 - вверх на одну страницу," + (char)10 + "1 - начало текста," + 
		(char)10 + "7 - конец текста," + (char)10 + "5 - переключить автолистание," + (char)10 + "4 - замедлить автолистание," + (char)10 + 
		"6 - ускорить автолистание," + (char)10 + "0 - поиск," + (char)10 + "# и 0 - повторить поиск," + (char)10 + "* и 1..9 - поставить закладку," + 
		(char)10 + "# и 1..9 - перейти на закладку," + (char)10 + "вызов - информация," + (char)10 + "правая функциональная клавиша-выход." + (char)124;
}
