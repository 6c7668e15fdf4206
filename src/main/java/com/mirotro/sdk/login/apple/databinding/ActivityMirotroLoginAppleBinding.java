/*
 * Holds typed references to the views of the Apple login layout: a ConstraintLayout root, a Button
 * and a WebView. Both inflate overloads inflate the layout unattached, add the root to the parent
 * if asked, and then pass the root to bind. bind looks up each child by id and builds the binding,
 * or throws a NullPointerException that names the first id it could not find.
 */
package com.mirotro.sdk.login.apple.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.mirotro.sdk.login.apple.R;

/**
 * 界面控件自动生成类
 */
public final class ActivityMirotroLoginAppleBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final Button button3;

    @NonNull
    public final WebView webview;

    private ActivityMirotroLoginAppleBinding(@NonNull ConstraintLayout rootView,
                                            @NonNull Button button3, @NonNull WebView webview) {
        this.rootView = rootView;
        this.button3 = button3;
        this.webview = webview;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityMirotroLoginAppleBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent is given and nothing is attached, so the caller gets a detached root to place
        // itself.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityMirotroLoginAppleBinding inflate(@NonNull LayoutInflater inflater,
                                                          @Nullable ViewGroup parent,
                                                          boolean attachToParent) {
        // Inflating with attachToRoot false and then calling addView keeps the returned view the
        // layout root, not the parent, so bind receives the right view. A true attachToParent
        // needs a non-null parent for addView.
        View root = inflater.inflate(R.layout.activity_mirotro_login_apple, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityMirotroLoginAppleBinding bind(@NonNull View rootView) {
        int id;
        // The labeled block lets each failed lookup jump straight to the error path, with id still
        // holding the view that was not found.
        missingId:
        {
            id = R.id.button3;
            Button button3 = ViewBindings.findChildViewById(rootView, id);
            if (button3 == null) {
                break missingId;
            }

            id = R.id.webview;
            WebView webview = ViewBindings.findChildViewById(rootView, id);
            if (webview == null) {
                break missingId;
            }

            // The root passed in must be a ConstraintLayout, or this cast throws
            // ClassCastException.
            return new ActivityMirotroLoginAppleBinding((ConstraintLayout) rootView, button3,
                    webview);
        }
        // Example: if button3 is found but webview is not, id holds R.id.webview here, and the
        // message names that resource.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
