/*
 * Fixed, theme-independent colors built once when the class loads: shadow and glow tints, named
 * accent shades, and editor syntax colors. The syntax colors are kept as Dark and Light pairs, so
 * callers pick one member of each pair by theme.
 */
package com.github.welbebex.android.ui.theme;

import static androidx.compose.ui.graphics.ColorKt.Color;

/**
 * Abstract with only static constants, so it is never instantiated.
 */
public abstract class LoonExtraColors {
   /**
    * These six use the Color(Int) overload, which reads the int as 0xAARRGGBB like the long
    * literals, so the top byte still sets the alpha.
    */
   public static final long shadowHairline = Color(167772160);
   public static final long shadowSoft = Color(520093696);
   public static final long shadowMedium = Color(671088640);
   public static final long shadowStrong = Color(855638016);
   public static final long glowGreen = Color(855689299);
   public static final long glowBlue = Color(860514815);
   /**
    * From here on the literals exceed Integer.MAX_VALUE, so they are written as longs and select
    * Color(Long).
    */
   public static final long greenBright = Color(4278249078L);
   public static final long violet = Color(4285291751L);
   public static final long purple = Color(4289222135L);
   public static final long purpleDark = Color(4287837162L);
   public static final long bluePale = Color(4287874557L);
   public static final long blue = Color(4284524026L);
   public static final long blueDark = Color(4280110808L);
   public static final long sky = Color(4281908728L);
   public static final long skyDark = Color(4278355143L);
   public static final long indigo = Color(4286680312L);
   public static final long indigoDark = Color(4284704497L);
   public static final long blueMain = Color(4280640491L);
   public static final long red = Color(4294472049L);
   public static final long redDark = Color(4292617766L);
   public static final long green = Color(4281652121L);
   public static final long greenDark = Color(4278556265L);
   public static final long orangeTint = Color(4294964974L);
   public static final long lavender = Color(4294572541L);
   /**
    * Each syntax role appears twice under one stem, Dark then Light; adding a role needs both
    * entries so either theme can look it up.
    */
   public static final long syntaxKeywordDark = Color(4291135168L);
   public static final long syntaxKeywordLight = Color(4289659099L);
   public static final long syntaxBuiltinDark = Color(4283353520L);
   public static final long syntaxBuiltinLight = Color(4278218945L);
   public static final long syntaxKeyDark = Color(4288470270L);
   public static final long syntaxKeyLight = Color(4278473125L);
   public static final long syntaxStringDark = Color(4291727736L);
   public static final long syntaxStringLight = Color(4288877845L);
   public static final long syntaxNumberDark = Color(4290105000L);
   public static final long syntaxNumberLight = Color(4278814296L);
   public static final long syntaxCommentDark = Color(4285176149L);
   public static final long syntaxCommentLight = Color(4278222848L);
   public static final long syntaxTextDark = Color(4292138196L);
   public static final long syntaxTextLight = Color(4280032286L);
}
