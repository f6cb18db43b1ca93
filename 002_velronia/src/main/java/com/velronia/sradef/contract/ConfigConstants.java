package com.velronia.sradef.contract;

/**
 * Declares shared integer constants: a set of named powers of two with a zero, and a parallel set
 * of mode values from 0 to 16.
 */
public interface ConfigConstants
{
    int oneFlag = 1;
    int twoFlag = 2;
    int fourFlag = 4;
    int eightFlag = 8;
    int sixteenFlag = 16;
    int thirtyTwo = 32;
    int fiveTwelve = 512;
    int zeroValue = 0;

    int zeroMode = 0;
    int oneMode = 1;
    int twoMode = 2;
    int fourMode = 4;
    int eightMode = 8;
    int sixteenMode = 16;
}
