/*
 * Stand-in for androidrecording's visualizer: a plain view that keeps its renderers.
 */
package com.skd.androidrecording.visualizer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.skd.androidrecording.visualizer.renderer.BarGraphRenderer;

import java.util.ArrayList;
import java.util.List;

public class VisualizerView extends View {
    private final List<BarGraphRenderer> renderers = new ArrayList<>();

    public VisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only stored; this stub never draws the renderers' bars.
     */
    public void addRenderer(BarGraphRenderer renderer) {
        renderers.add(renderer);
    }

    public List<BarGraphRenderer> getRenderers() {
        return renderers;
    }
}
