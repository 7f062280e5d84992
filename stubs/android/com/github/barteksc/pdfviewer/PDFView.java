package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the PDF viewer library's view, which no registry here serves; written from the
 * app's callers. A PDF renderer is not rebuilt: load() reads the whole document into the view,
 * which keeps its bytes.
 */
public class PDFView extends View {

    private byte[] document;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromStream(InputStream stream) {
        return new Configurator(stream);
    }

    /** The bytes of the last document loaded, or null when none arrived. */
    public byte[] getDocument() {
        return document;
    }

    public class Configurator {
        private final InputStream stream;

        Configurator(InputStream stream) {
            this.stream = stream;
        }

        public void load() {
            document = null;
            if (stream == null) {
                return;
            }
            try {
                int count;
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                byte data[] = new byte[1024];
                while ((count = stream.read(data)) != -1) {
                    output.write(data, 0, count);
                }
                stream.close();
                document = output.toByteArray();
            } catch (IOException e) {
                e.printStackTrace();
            }
            invalidate();
        }
    }
}
