/*
 * Lets Camel convert a java.io.File body into an open FileInputStream; a missing or unreadable
 * file raises FileNotFoundException.
 */
package com.fentania.volante.services.camel.typeconverters;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import org.apache.camel.Converter;

@Converter
public class FileInputStreamConverter  {

    @Converter
    public static FileInputStream toFileInputStream(File theFile) throws FileNotFoundException {
        return new FileInputStream(theFile);
    }

}
