// Stand-in for PdfViewPager's PDFPagerAdapter: renders each page of a PDF file with pdfbox-android.
package es.voghdev.pdfviewpager.library.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.rendering.PDFRenderer;

import java.io.File;
import java.io.IOException;

public class PDFPagerAdapter extends PagerAdapter {
    private final Context context;
    private PDDocument document;
    private PDFRenderer renderer;

    /** A missing or unreadable file leaves the adapter with no pages. */
    public PDFPagerAdapter(Context context, String path) {
        this.context = context;
        PDFBoxResourceLoader.init(context.getApplicationContext());
        try {
            // Pages are read and drawn with pdfbox-android here, whereas the library's adapter
            // renders them through Android's PdfRenderer.
            document = PDDocument.load(new File(path));
            renderer = new PDFRenderer(document);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        return document == null ? 0 : document.getNumberOfPages();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    /** The page is drawn at the screen's width. */
    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ImageView page = new ImageView(context);
        float scale = context.getResources().getDisplayMetrics().widthPixels
                / document.getPage(position).getCropBox().getWidth();
        try {
            page.setImageBitmap(renderer.renderImage(position, scale));
        } catch (IOException e) {
            e.printStackTrace();
        }
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    public void close() {
        if (document == null)
            return;
        try {
            document.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
