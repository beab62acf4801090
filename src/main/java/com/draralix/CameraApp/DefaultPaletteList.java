/*
 * Fills the inherited presets list with a fixed, ordered set of named palettes. Each color is an
 * int in 0xAARRGGBB form, which Palette.toFloats later splits into red, green, blue and alpha
 * floats for the shader's palette uniform. Every preset has between two and nine colors.
 */
package com.draralix.CameraApp;

public class DefaultPaletteList extends PaletteList
{
	

	public DefaultPaletteList(){
		// The superclass constructor creates the empty presets list, so each add below appends in
		// the order written; setupPalettes builds its list items in that same order.
		super();
        // Palette is an inner class of PaletteList, so each of these constructor calls ties its
        // palette to this list instance.
        presets.add(new Palette("Psychedelic", new int[]
				{0xFFFD00FF, 0xFFFDFF00, 0xFF00FF38, 0xFF00F9FF, 0xFF3C00FF}));

        presets.add(new Palette("Rainbow", new int[]
				{0xFF9400D3, 0xFF4B0082, 0xFF0000FF, 0xFF00FF00, 0xFFFFFF00, 0xFFFF7F00, 0xFFFF0000}));

        // 0xFF000000 & 0 evaluates to 0, the same fully transparent black as the 0x00000000
        // entries elsewhere.
        presets.add(new Palette("Galactic", new int[]
				{0xFF000000 & 0, 0xFFFFD700, 0xFFB30000, 0xFF000080, 0xFF272727, 0xFF181515}));

        presets.add(new Palette("Spiritual", new int[]
				{0xFF2E5209, 0xFF7FC611, 0xFFD53232, 0xFFE8B807, 0xFF340202}));

        // A zero entry converts to four zero floats, alpha included, yet it still counts toward
        // the palette size that FireFilterEffect uploads.
        presets.add(new Palette("Urban", new int[]
                {0x00000000, 0xFF1F2439, 0xFFE4F714, 0xFF114EE8, 0xFFE4E4E4, 0xFF000000}));

        presets.add(new Palette("Hamburger", new int[]
				{0x00000000, 0xFFE1A65C, 0xFFE2EC3E, 0xFF5FA35C, 0xFF472D13, 0xFFDFA26F}));

        presets.add(new Palette("Romantic", new int[]
				{0xFFFBD9F6, 0xFFF0C9EE, 0xFFFBC3C3, 0xFFEC9595, 0xFFDD6262}));

        presets.add(new Palette("Mint", new int[]
				{0xFF40E0D0, 0xFF7FFFD4, 0xFF66CDAA, 0xFF20B2AA, 0xFF008080}));

        presets.add(new Palette("Coconut", new int[]
				{0xFFF5F5D1, 0xFF405888, 0xFF889AC2, 0xFF92A3BF, 0xFFFDFEFF}));

        presets.add(new Palette("Fruity", new int[]
				{0xFF6B7A8F, 0xFF66CC66, 0xFFF7882F, 0xFFF7C331, 0xFFDCC7AA}));

        presets.add(new Palette("Neon", new int[]
				{0xFF000000, 0xFF7D12FF, 0xFFAB20FD, 0xFF200589, 0xFFFBF8FD}));

        presets.add(new Palette("Rotten", new int[]
				{0xFF381313, 0xFF381A13, 0xFF382B13, 0xFF383313, 0xFF1F3813}));

        // Nine entries, the longest preset, with only three opaque colors separated by zero
        // entries.
        presets.add(new Palette("Serpentine", new int[]
				{0x00000000, 0xFFFF0000, 0x00000000, 0x00000000, 0xFF00FF00, 0x00000000, 0x00000000, 0xFF0000FF, 0x00000000}));

        presets.add(new Palette("Kamuflaz", new int[]
				{0xFF7A8A52, 0xFF658A55, 0xFF94B359, 0xFFBFD195, 0xFF565F45}));

        presets.add(new Palette("Base", new int[]
				{0xFFFFFFFF, 0xFF000000, 0xFFFF0000, 0xFF0EFF00, 0xFF0009FF}));

        presets.add(new Palette("Fog", new int[]
				{0xFFD4D4D4, 0xFFB4B4B4, 0xFF909090, 0xFF636363, 0xFF494848}));

        presets.add(new Palette("Sixties", new int[]
				{0xFFF097C4, 0xFFF2983C, 0xFF5EFB0F, 0xFF4EE4E7, 0xFFBD0EEC}));

        presets.add(new Palette("Mermaid", new int[]
				{0xFFB8336A, 0xFF726DA8, 0xFF7D8CC4, 0xFFA0D2DB, 0xFFC490D1}));

        // Two colors, the shortest preset.
        presets.add(new Palette("Blue red", new int[]
				{0xFFFB4F4F, 0xFF6CC0E5}));

        presets.add(new Palette("Three", new int[]
				{0xFFFB4F4F, 0xFF6CC0E5, 0xFFFBC93D}));

        presets.add(new Palette("Summer", new int[]
				{0xFFFFEB98, 0xFFFFD37E, 0xFFFB996F, 0xFFF7280F, 0xFFF958A1}));

        presets.add(new Palette("Papua", new int[]
				{0xFF5E412F, 0xFFFCEBB6, 0xFF78C0A8, 0xFFF07818, 0xFF0A830F}));

        presets.add(new Palette("Soul", new int[]
				{0xFF2A044A, 0xFF0B2E59, 0xFF0D6759, 0xFF7AB317, 0xFFA0C55F}));

        presets.add(new Palette("Olive", new int[]
				{0xFFE5EDB8, 0xFFADB85F, 0xFF837B47, 0xFF5A3D31, 0xFF300018}));

        presets.add(new Palette("Gum", new int[]
				{0xFFE33258, 0xFFCCBF82, 0xFFB8AF03, 0xFF170409, 0xFF67917A}));

        // Repeated values are kept as separate entries, so each copy adds to the color count.
        presets.add(new Palette("Dreamer", new int[]
                {0x00000000, 0xFFF1EDD0, 0xFFCDE9CA, 0xFFA0CAB5, 0xFF55443D,
                        0xFF55443D, 0xFFF38A8A, 0xFFF38A8A}));

        presets.add(new Palette("Nitendo", new int[]
				{0xFFE55D82, 0xFF409EDB, 0xFFE8BD00, 0xFF7B6500, 0xFFDD2020}));

        // The fourth entry has the alpha byte 0xFA, so toFloats gives it an alpha of 250/255,
        // about 0.98, unlike the 0xFF of its neighbors.
        presets.add(new Palette("Pop", new int[]
				{0xFFAAFF00, 0xFFFFAA00, 0xFFFF00AA, 0xFAA00FFF, 0xFF00AAFF}));

        presets.add(new Palette("Storm", new int[]
				{0xFFBCBDAC, 0xFFCFBE27, 0xFFF27435, 0xFFF02475, 0xFF3B2D38}));

        presets.add(new Palette("Vintage", new int[]
				{0xFFF2C45A, 0xFFBFB35A, 0xFF88A65E, 0xFF5E8C6A, 0xFF8C2318}));

        presets.add(new Palette("Iron man", new int[]
				{0xFF600000, 0xFF742300, 0xFFCC0000, 0xFFDF7C00, 0xFFFFA700}));

        presets.add(new Palette("Vampire", new int[]
				{0x00000000, 0xFF000000, 0xFFE70303}));

        // 0x000 is simply 0; only the middle entry is opaque, with two zero entries on each side.
        presets.add(new Palette("Purple", new int[]
				{0x000, 0x000, 0xFF800080, 0x000, 0x000}));

        presets.add(new Palette("Sky blue", new int[]
				{0x000, 0x000, 0xFF87CEEB, 0x000, 0x000}));

        presets.add(new Palette("Green", new int[]
				{0x000, 0x000, 0xFF008000, 0x000, 0x000}));

        presets.add(new Palette("Red", new int[]
				{0x000, 0x000, 0xFFFF0000, 0x000, 0x000}));

        presets.add(new Palette("Cappuccino", new int[]
				{0xFF4B3832, 0xFF854442, 0xFFFFF4E6, 0xFF3C2F2F, 0xFFBE9B7B}));

        presets.add(new Palette("Facebook", new int[]
				{0xFF3B5998, 0xFF3B5998, 0xFF8B9DC3, 0xFFDFE3EE, 0xFFF7F7F7, 0xFFFFFFFF}));

        presets.add(new Palette("RGB", new int[]
				{0xFFFF0000, 0xFF00FF00, 0xFF0000FF}));

        // Alternates white and black twice, giving four entries rather than two.
        presets.add(new Palette("B&W", new int[]
				{0xFFFFFFFF, 0xFF000000, 0xFFFFFFFF, 0xFF000000}));

        presets.add(new Palette("Goldfish", new int[]
				{0xFF69D2E7, 0xFFA7DBD8, 0xFFE0E4CC, 0xFFF38630, 0xFFFA6900, 0xFFFA6900}));
        
        presets.add(new Palette("Cake", new int[]
                {0xFFC5E0DC, 0xFFECE5CE, 0xFFF1D4AF, 0xFFE08E79, 0xFF774F38, 0xFF774F38, 0xFF774F38}));

        presets.add(new Palette("Mousse", new int[]
                {0xFFA79C8E, 0xFFF8ECC9, 0xFFF1BBBA, 0xFFEB9F9F, 0xFF6B5344, 0xFF6B5344}));

        presets.add(new Palette("Sherbet", new int[]
                {0xFF57F035, 0xFFFFA1DA, 0xFFF4A01E, 0xFFF5FF55, 0xFFE12195}));

        presets.add(new Palette("Midnight", new int[]
                {0xFF111625, 0xFF341931, 0xFF571B3C, 0xFF7A1E48, 0xFF9D2053}));

        presets.add(new Palette("Forest", new int[]
                {0xFF19270D, 0xFF25591F, 0xFF818C3C, 0xFF72601B, 0xFF593A0E}));

        presets.add(new Palette("July", new int[]
                {0xFF26251C, 0xFFEB0A44, 0xFFF2643D, 0xFFF2A73D, 0xFFA0E8B7}));

        presets.add(new Palette("Sun", new int[]
                {0xFFFFE545, 0xFFFEFBAF, 0xFF026475, 0xFFC2A34F, 0xFFFBB829}));

        presets.add(new Palette("Sunset", new int[]
                {0xFF331327, 0xFF991766, 0xFFD90F5A, 0xFFF34739, 0xFFFF6E27, 0xFFFF6E27}));

        presets.add(new Palette("Sunshine", new int[]
                {0xFFF7F7C0, 0xFFFCE284, 0xFFF1BE83, 0xFFDBA306, 0xFFDBD906}));

        presets.add(new Palette("Tea", new int[]
                {0xFFFFF3DB, 0xFFE7E4D5, 0xFFD3C8B4, 0xFFC84648, 0xFF703E3B}));

        // The first entry's alpha byte is 0xF5, giving an alpha of 245/255, about 0.96.
        presets.add(new Palette("Money", new int[]
                {0xF545456F, 0xFFDDDDDD, 0xFF007D37, 0xFF4DBA6D, 0xFFFFF200}));

        // The first entry's alpha byte is 0xF9, giving an alpha of 249/255, about 0.98.
        presets.add(new Palette("Instagram", new int[]
                {0xF966842F, 0xFFF44747, 0xFFEEDC31, 0xFF7FDB6A, 0xFF0E68CE}));
    }
   }
