/*
 * Shows one Comment as a row with the author's name, photo and text, and switches between three
 * layouts: a read-only label, a label with an edit button for the owner, and an edit box.
 * setComment binds the item and fills both the label and the edit box with the same text,
 * switching to owner mode when the comment is the user's own. The caller drives editing: it wires
 * the button through onEditListener, calls convertInEditable, then calls commit to copy the edit
 * box back into the label and the Comment.
 */
package com.syderel.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syderel.logic.Comment;
import com.syderel.sepya.R;
import com.syderel.utils.AndroUI;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pkmmte.view.CircularImageView;

public class CommentView extends RelativeLayout {

    private LinearLayout linearEdit;
    private LinearLayout linearLabel;
    private CircularImageView imageUser;
    private TextView textNameUser;
    private TextView textComment;
    private EditText editComment;
    private ImageView imageEdit;
    private Comment comment;

    public CommentView(Context context) {
        super(context);
        init(null, 0);
    }

    public CommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public CommentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        isInEditMode();

        // Inflated with attachToRoot true, so each findViewById below searches this view's own
        // children.
        LayoutInflater inflate=(LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View viewRoot=inflate.inflate(R.layout.comment_view,this,true);


        //assign views
        linearEdit=(LinearLayout)viewRoot.findViewById(R.id.linearEditComment);
        linearLabel=(LinearLayout)viewRoot.findViewById(R.id.linearLabelComment);
        editComment=(EditText)viewRoot.findViewById(R.id.editTextComment);
        imageEdit=(ImageView)viewRoot.findViewById(R.id.buttonEditComment);
        imageUser=(CircularImageView)viewRoot.findViewById(R.id.imageViewUser);
        textNameUser=(TextView)viewRoot.findViewById(R.id.textUserNoti);
        textComment=(TextView)viewRoot.findViewById(R.id.textComment);

        //apply fonts
        AndroUI.getInstance().setFont(getContext(),textNameUser,"Nilland.ttf");
        AndroUI.getInstance().setFont(getContext(),textComment,"Nilland.ttf");


        // Load attributes
        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.FeedView, defStyle,0);

        //recycle this
        a.recycle();
    }

    /**paint the view calling this function*/
    private void paintView()
    {
        // A null comment changes nothing, so the previous contents stay on screen.
        if(comment!=null)
        {

            textNameUser.setText(comment.getNameUser());
            textComment.setText(comment.getComment());
            editComment.setText(comment.getComment());
            ImageLoader.getInstance().displayImage(comment.getPhotoUser(), imageUser);

            // Only owner comments switch the mode. A view reused for a non-owner comment keeps its
            // previous mode unless the caller sets one.
            if(comment.isOwner())
                convertInOwner();


        }
    }

    public Comment getComment() {
        return comment;
    }

    public void setComment(Comment comment) {
        this.comment = comment;
        paintView();
    }


    /**
     * Each of the three convertIn methods sets imageEdit, linearLabel and linearEdit together, so
     * calling any one of them fixes the mode whatever the previous state was.
     */
    public void convertInReadable()
    {
        imageEdit.setVisibility(GONE);
        linearLabel.setVisibility(VISIBLE);
        linearEdit.setVisibility(GONE);
    }

    public void convertInOwner()
    {
        imageEdit.setVisibility(VISIBLE);
        linearLabel.setVisibility(VISIBLE);
        linearEdit.setVisibility(GONE);
    }
    public void convertInEditable()
    {
        imageEdit.setVisibility(VISIBLE);
        linearLabel.setVisibility(GONE);
        linearEdit.setVisibility(VISIBLE);
        // Moves focus to the edit box so that typing starts there.
        editComment.requestFocus();
    }

    /**
     * Copies the edit box text into the label, then from the label into the Comment, so both hold
     * the same string. A comment must be bound first.
     */
    public void commit()
    {
        textComment.setText(editComment.getText().toString());
        comment.setComment(textComment.getText().toString());
    }
    public void onEditListener(OnClickListener l)
    {
        imageEdit.setOnClickListener(l);
    }

    public String getTextComment()
    {
        return editComment.getText().toString();
    }
    /**
     * Sets an 8 dp margin on every side of the inner container by changing its existing params
     * object in place. applyDimension converts dp to pixels, so a density of 2.0 gives 16 px.
     */
    public void withMargins(){

        RelativeLayout container=(RelativeLayout)findViewById(R.id.containerCommentnView);
        RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams)container.getLayoutParams();

        int px=(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,8f,getResources().getDisplayMetrics());

        params.setMargins(px,px,px,px);
    }





}
