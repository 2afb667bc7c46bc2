/*
 * Puts a status-line label into the workbench whose text and image are set from outside through
 * updateContent, and whose click opens a context menu offering the start and stop actions. The two
 * actions are created once in the constructor and reused. The menu is emptied and refilled each
 * time it is about to show, and each fill first asks both actions to update their enablement, so
 * it is recomputed at every opening.
 */
package com.st.trace.traceserver.utils;

import com.st.trace.traceserver.actions.TraceServerStartAction;
import com.st.trace.traceserver.actions.TraceServerStopAction;

import org.eclipse.jface.action.ControlContribution;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;

public class TraceServerStatusLine extends ControlContribution{
    private Composite wParent;
    private CLabel wTextLabel;
    private TraceServerStartAction startTraceServerAction;
    private TraceServerStopAction stopTraceServerAction;

    public TraceServerStatusLine(String id) {
        super(id);
        createActions();
    }

    private void createActions() {
        startTraceServerAction = new TraceServerStartAction();
        stopTraceServerAction = new TraceServerStopAction();
    }

    private MenuManager initContextMenu() {
        MenuManager mgr = new MenuManager();
        // Clearing on each show lets fillContextMenu add the same two actions again without
        // duplicates.
        mgr.setRemoveAllWhenShown(true);
        mgr.addMenuListener(new IMenuListener() {
            @Override
            public void menuAboutToShow(IMenuManager mgr) {
                fillContextMenu(mgr);
            }
        });
        return mgr;
    }

    protected void fillContextMenu(IMenuManager mgr) {
        startTraceServerAction.updateEnablementState();
        stopTraceServerAction.updateEnablementState();
        mgr.add(startTraceServerAction);
        mgr.add(stopTraceServerAction);
    }

    @Override
    protected Control createControl(Composite parent) {
        wParent = parent;
        wTextLabel = new CLabel(parent, SWT.NONE);
        MenuManager mgr = this.initContextMenu();
        final Menu menu = mgr.createContextMenu(parent);
        wTextLabel.addMouseListener(new MouseListener() {
            @Override
            public void mouseUp(MouseEvent e) {
                // Opens on release of any mouse button, not only the right one, since mouseUp does
                // not check which button was used.
                menu.setVisible(true);
            }

            @Override
            public void mouseDown(MouseEvent e) {
            }

            @Override
            public void mouseDoubleClick(MouseEvent e) {
            }
        });
        return wTextLabel;
    }

    /**
     * Must only be called after createControl, which sets wParent. Redraw is suspended while the
     * image and text change, and the parent is laid out again so the label can resize to the new
     * content.
     */
    public void updateContent(String text, Image image) {
        if (!wParent.isDisposed()) {
            wParent.setRedraw(false);

            wTextLabel.setImage(image);
            wTextLabel.setText(text);

            wParent.layout();

        wParent.setRedraw(true);
        }
    }
}
