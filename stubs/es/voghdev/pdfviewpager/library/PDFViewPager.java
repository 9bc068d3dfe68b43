/*
 * Stand-in for the project's variant of the PDF view pager library (the served library has no such
 * constructor). Rendering pages is a renderer's work, so this is a plain pager: one page view per
 * page of the file (the count read by PDFBox), each showing its number; the first
 * page and every swipe report (position, page count) and a tap goes to the click listener.
 */
package es.voghdev.pdfviewpager.library;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.io.IOException;

import org.apache.pdfbox.pdmodel.PDDocument;

public class PDFViewPager extends ViewPager {

    public interface OnPageChangedListener {
        void onPageChanged(int position, int pageCount);
    }

    private final int pageCount;

    public PDFViewPager(Context context, String path, View.OnClickListener onClickListener, OnPageChangedListener listener) {
        super(context);
        pageCount = countPages(path);
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pageCount;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                TextView page = new TextView(context);
                page.setText((position + 1) + " / " + pageCount);
                page.setGravity(Gravity.CENTER);
                page.setTextColor(Color.DKGRAY);
                page.setBackgroundColor(Color.WHITE);
                page.setOnClickListener(onClickListener);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                listener.onPageChanged(position, pageCount);
            }
        });
        listener.onPageChanged(0, pageCount);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** The page count of the file (PDFBox reads its page tree, compressed or not), at least 1. */
    static int countPages(String path) {
        try (PDDocument document = PDDocument.load(new File(path))) {
            return Math.max(document.getNumberOfPages(), 1);
        } catch (IOException e) {
            return 1;
        }
    }
}
