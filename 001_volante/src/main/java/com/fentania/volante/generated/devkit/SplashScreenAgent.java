package com.fentania.volante.generated.devkit;

/**
 * A two-method contract: print the splash screen and report an extensions count.
 */
public interface SplashScreenAgent {


    /**
     * Prints the devkit splashscreen
     */
    void splash();

    int getExtensionsCount();

}
