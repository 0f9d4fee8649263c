/*
 * Lets Camel turn a message body held as a java.io.File or as a Camel GenericFile into a
 * FileInputSource, built from the file's absolute path.
 */
package com.fentania.volante.services.camel.typeconverters;

import com.tplus.transform.runtime.FileInputSource;

import java.io.File;
import java.io.IOException;

import org.apache.camel.Converter;
import org.apache.camel.component.file.GenericFile;
import org.apache.log4j.Logger;

@Converter
public class FileInputSourceConverter {

    static Logger log = Logger.getLogger(FileInputSourceConverter.class.getName());

    /**
     * The annotation registers this static method with Camel's converter lookup, and the absolute
     * path keeps the source independent of the working directory.
     */
    @Converter
    public static FileInputSource toFileInputSource(File file) throws IOException {
        log.debug("using File as input");
        return new FileInputSource(file.getAbsolutePath());
    }

    @Converter
    public static FileInputSource toFileInputSource(GenericFile file) throws IOException {
        log.debug("using Generic File as input");
        return new FileInputSource(file.getAbsoluteFilePath());
    }
}
