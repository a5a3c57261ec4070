/*
 * Shows a dialog that starts from the text and colour in its arguments, lets the user retype and
 * recolour, and reports through TextEditorListener. The arguments are set before show, so the
 * starting state travels with the fragment. The caller sets the listener on the returned fragment.
 * Every button first dismisses, then calls the listener: Done with non-blank text gives onDone
 * with a new TextInfo, while blank Done and Back give onBackButton.
 */
package fragment;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalraren.thelastedcamera.oppocamerastyle.R;

import adapter.ColorAdapter;
import editor.TextInfo;

/**
 * Full-screen text entry over the screen, with the keyboard up: the text, a row of colours,
 * Back and Done. Done hands the typed text to the listener; with empty text it acts as Back.
 */
public class TextEditorFragment extends DialogFragment {
    public static final String TAG = "TextEditorFragment";
    /**
     * Argument keys for the starting text and colour.
     */
    private static final String EXTRA_TEXT = "text";
    private static final String EXTRA_COLOR = "color";

    public interface TextEditorListener {
        void onDone(TextInfo textInfo);

        void onBackButton();
    }

    private TextEditorListener listener;
    private EditText editText;
    /**
     * Starts from the argument colour, changes with the palette and is read at Done.
     */
    private int textColor;

    public static TextEditorFragment show(AppCompatActivity activity) {
        // New text starts empty and white.
        return showForEdit(activity, new TextInfo("", Color.WHITE));
    }

    /** Opens the editor holding the given text and colour. */
    public static TextEditorFragment showForEdit(AppCompatActivity activity, TextInfo textInfo) {
        Bundle args = new Bundle();
        args.putString(EXTRA_TEXT, textInfo.getText());
        args.putInt(EXTRA_COLOR, textInfo.getTextColor());
        TextEditorFragment fragment = new TextEditorFragment();
        fragment.setArguments(args);
        fragment.setStyle(STYLE_NO_TITLE, 0);
        // show commits the fragment transaction asynchronously, so the view does not exist yet
        // when this returns; the caller still has time to set the listener.
        fragment.show(activity.getSupportFragmentManager(), TAG);
        return fragment;
    }

    public void setOnTextEditorListener(TextEditorListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_text_editor, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        textColor = requireArguments().getInt(EXTRA_COLOR);
        editText = view.findViewById(R.id.editTextInput);
        editText.setText(requireArguments().getString(EXTRA_TEXT));
        // Puts the cursor at the end, so typing adds to the existing text.
        editText.setSelection(editText.length());
        editText.setTextColor(textColor);
        editText.requestFocus();
        RecyclerView colors = view.findViewById(R.id.recyclerViewTextColor);
        colors.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        // A picked colour recolours the preview and becomes the colour sent on Done.
        colors.setAdapter(new ColorAdapter(getContext(), item -> {
            textColor = item.color;
            editText.setTextColor(textColor);
        }));
        view.findViewById(R.id.textViewDone).setOnClickListener(v -> {
            // The text is read before dismiss, while the view still holds it.
            String text = editText.getText().toString();
            dismiss();
            // Blank means empty after trim, so "  " acts as Back, but non-blank text is passed on
            // with its spaces.
            if (listener != null && text.trim().isEmpty()) {
                listener.onBackButton();
            } else if (listener != null) {
                listener.onDone(new TextInfo(text, textColor));
            }
        });
        view.findViewById(R.id.textViewBack).setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onBackButton();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Full screen; the keyboard is kept up and lays over the window, which updateKeyboardHeight answers.
        Window window = getDialog().getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Transparent, so the screen behind shows around the controls.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // STATE_ALWAYS_VISIBLE opens the keyboard whenever the window gains focus.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /** The system Back acts as the Back button. */
    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        // dismiss() does not call onCancel, so the buttons and this path never both reach the
        // listener.
        super.onCancel(dialog);
        if (listener != null) {
            listener.onBackButton();
        }
    }

    /** Lifts the controls by the keyboard's height. */
    public void updateKeyboardHeight(int height) {
        // Ignored when the view does not exist yet or no longer exists.
        if (getView() != null) {
            // Bottom padding equal to the keyboard height; a height of 0 puts the controls back
            // down.
            getView().setPadding(0, 0, 0, height);
        }
    }
}
