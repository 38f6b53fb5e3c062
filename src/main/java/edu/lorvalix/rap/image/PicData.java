package edu.lorvalix.rap.image;

/**
 * A class defining Picture Data.
 */
class PicData
{

    /**
     * Defaults only. Delay is in hundredths of a second (10 = 0.1 s), and extControl replaces
     * flag, index and delay for each frame.
     */
    short loop = 1000;
    byte flag = 0;
    byte index = 0;
    short delay = 10;
}
