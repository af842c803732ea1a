/*
 * Supplies list rows for filter thumbnails loaded once from an XML resource. The constructor
 * parses the resource into FilterItem objects, each built from a child element's ThumbItem
 * attributes (index, label, thumb drawable). getView fills a recycled or newly inflated row with
 * an item's label and background drawable, and tags the row with that item. A parse error stops
 * loading and keeps the items read up to that point.
 */
package com.braberel.sh2.beautycamera.media;

import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braberel.beautycamera.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 滤镜 Adapter
 */
public class FilterAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Filled by loadItems in the constructor; cleared and nulled by finalize.
     */
    private List<FilterItem> items = null;
    
    public FilterAdapter(final Context context, final int resid){
        super();
        this.inflater = LayoutInflater.from(context);
        items = this.loadItems(context, resid);
    }

    @Override
    protected void finalize() throws Throwable {
        // Drops item text and drawables when the adapter is collected.
        super.finalize();
        if (items != null){
            for (FilterItem item : items){
                item.drawable = null;
                item.text = null;
            }
            items.clear();
            items = null;
        }
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the item; the FilterItem is available as the row's tag.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView text;
        TextView thumb;
        
        FilterItem item = this.items.get(position);
        if (convertView == null){
            // Inflated without a parent, so layout params on the row layout's root are not
            // applied.
            convertView = inflater.inflate(R.layout.thumb_list_item, null);
        }
        // A recycled row is filled again for this position.
        text = (TextView)convertView.findViewById(R.id.item);
        thumb = (TextView)convertView.findViewById(R.id.icon);
        // The drawable is set only when the label view exists, so a row layout without it gets
        // neither.
        if(text != null){
            text.setText(item.getText());
            thumb.setBackgroundDrawable(item.getDrawable());
        }
        convertView.setTag(item);
        return convertView;
    }
    /**
     * The first start tag must be ThumbGallery, and each element inside it becomes an item in
     * document order; index defaults to 0 when absent. A wrong or missing root makes
     * expectStartTag throw, which is caught here and yields an empty list.
     */
    public List<FilterItem> loadItems(final Context context, final int resid){
        List<FilterItem> items;
        XmlResourceParser  parser = null;
        TypedArray arr;
        FilterItem item;
        int depth;
        int type;
        
        int index;
        String text;
        Drawable drawable;
        items = new ArrayList<FilterItem>();
        try{
            parser = context.getResources().getXml(resid);
            // Attribute set bound to the parser, so each obtainStyledAttributes call reads the
            // element the parser currently sits on.
            AttributeSet attrs = Xml.asAttributeSet(parser);
            this.expectStartTag(parser, "ThumbGallery");
            // Depth of the root element, used to tell its closing tag apart from those of its
            // children.
            depth = parser.getDepth();
            // The loop ends at the root's closing tag or at document end, and a start tag at any
            // depth below the root yields an item.
            while(((type = parser.next()) != XmlPullParser.END_TAG || parser.getDepth() > depth)
                    && type != XmlPullParser.END_DOCUMENT){
                if(type == XmlPullParser.START_TAG){
                    arr = context.obtainStyledAttributes(attrs, R.styleable.ThumbItem);
                    index = arr.getInt(R.styleable.ThumbItem_index, 0);
                    text = arr.getString(R.styleable.ThumbItem_label);
                    drawable = arr.getDrawable(R.styleable.ThumbItem_thumb);
                    
                    item = new FilterItem(index, text, drawable);
                    items.add(item);
                    
                    // The TypedArray is recycled after each element, as the platform requires.
                    arr.recycle();
                }
            }
        }catch(XmlPullParserException e){

        }catch(IOException e){

        }finally{
            try{
                // Closed in finally so the parser is released both on success and after a caught
                // error.
                parser.close();
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        return items;
    }
    /**
     * Advances to the first start tag, skipping prolog events, and checks its name; throws when
     * the document has no element or the root's name differs.
     */
    private final void expectStartTag(XmlPullParser parser, String tag) throws IOException, XmlPullParserException {
        int type;
        while ((type=parser.next()) != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT) {
            ;
        }
        if(type != XmlPullParser.START_TAG){
            throw new XmlPullParserException("No start tag found");
        }
        if(!parser.getName().equals(tag)){
            throw new XmlPullParserException("Unexpected start tag: found " + parser.getName() + ", expected "+tag);
        }
    }
}
