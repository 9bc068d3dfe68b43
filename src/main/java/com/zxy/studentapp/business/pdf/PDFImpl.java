package com.zxy.studentapp.business.pdf;

import android.app.Activity;

/**
 * What the host does when the user leaves a PDF (SimplePDFActivity.pdfImpl).
 */
public interface PDFImpl {
    void playBack(Activity activity);
}
