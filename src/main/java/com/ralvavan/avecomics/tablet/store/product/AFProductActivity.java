/*
 * Shows one product in a view 580dp wide, centered in a full-screen root; a tap outside the
 * product closes the screen with a fade-out, and taps on the product itself are swallowed. The
 * BaseActivity hooks (refresh, updateUI, freeMemory, bind and unbind, application ready) are
 * passed to the AFProductController built in buildContentView. Each hook does nothing while that
 * controller is still null. Results from the player sub-activity become buy or next-tome actions,
 * or error logs.
 */
package com.ralvavan.avecomics.tablet.store.product;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.ralvavan.AFDebugTools.Log;
import com.ralvavan.avecomics.dal.AFAppUtils;
import com.ralvavan.avecomics.dal.database.model.AFItemTagged;
import com.ralvavan.avecomics.tablet.BaseActivity;
import com.ralvavan.framework.utils.view.Pixels;

public class AFProductActivity extends BaseActivity {
	
	public static final String PRODUCT_CAME_FROM_LEFT = "productAnimationInvert";
	
	/**
	 * Vue du contrôleur de l'activité
	 */	
	private AFProductController _productController;

	/**
	 * Request code under which the player's result arrives; onActivityResult compares against it.
	 */
	public static final int SUB_ACTIVITY_PLAYER_ID = 12345;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected View buildContentView() {
		LinearLayout rootView = new LinearLayout(this);
		rootView.setGravity(Gravity.CENTER);
		// A click that reaches the root itself, outside the product, closes the screen. The screen
		// fades out, and the screen revealed below gets no entry animation.
		rootView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
                overridePendingTransition(0, android.R.anim.fade_out);
			}
		});
		
		// Définition des paramètres de layout du container Main
		LinearLayout.LayoutParams paramsContentStore = new LinearLayout.LayoutParams(Pixels.convertDipsToPixels(580), LinearLayout.LayoutParams.WRAP_CONTENT);
		
		// Contrôleur d'affichage de la vue Store
		AFProductController categoriesController = new AFProductController(this, AFAppUtils.getStoreDataManager(this));
		// The controller and the layout refer to each other: the layout is built with the
		// controller, then setView and setRootView give the controller the layout and the outer
		// container.
		AFProductLayout _categoriesLayout = new AFProductLayout(this, categoriesController);
		// Définition de la vue dans le contrôleur
		categoriesController.setView(_categoriesLayout);
		categoriesController.setRootView(rootView);
		// Giving the product layout its own listener makes it consume its clicks, so they never
		// reach the root's close handler.
		_categoriesLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// On ne fait rien, mais on evite la redirection sur la vue vide 
			}
		});
		// The controller is stored only here, so hooks called earlier see null and skip their
		// work.
		_productController = categoriesController;
		rootView.addView(_categoriesLayout, paramsContentStore);
		return rootView;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void refresh() {
		if (_productController != null) {
			_productController.checkProduct();
		}
	}
	
	@Override
	public void updateUI(AFItemTagged itemTagged) {
		if (_productController != null) {
			_productController.updateForItem(getItemTagged());
		}
	}

	@Override
	protected void freeMemory() {
		if (_productController != null) {
			_productController.freeMemory();
		}
	}

	/** Also handles the error codes returned by the player. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        if (requestCode == SUB_ACTIVITY_PLAYER_ID) {
            // 1 asks the controller to buy, and 2 sends it a click on a view tagged
            // ActionNextTome, the tag the next-tome button carries. Codes 3 to 5 only log, and any
            // other code does nothing.
            switch (resultCode) {
	            case 1:
	            	// buy request from player
	            	if (_productController != null) {
	            		_productController.buy();
	            	}
                    break;
	            case 2:
	            	// next tome from player
		            	View v = new View(getApplicationContext());
		            	v.setTag("ActionNextTome");
		            	if (_productController != null) {
		            		_productController.onClick(v);
		            	}
		            	break;
	          case 3:
		            	// start error from player
		            	Log.e("", " erreur du player");
		            	break;
	          case 4:
		            	// start error from player
		            	Log.e("", " erreur du player COMICINFO_NOT_FOUND");
		            	break;
	          case 5:
		            	// start error from player
		            	Log.e("", " erreur du player AVEFOLDER_NOT_FOUND");
		            	break;
            }
        } else {
            // Other request codes go to BaseActivity.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

	@Override
	protected void notifyApplicationReady() {
		 if (_productController != null) {
			 _productController.notifyApplicationReady();
		 }
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed;
        // Pressing back while the products shortcut is active only detaches the shortcut;
        // super.onKeyDown is skipped for that press.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && _productController.isActivatedProductsShortcut()) {
            _productController.detachProductsShortcut();
            consumed = false;
        } else {
            consumed = super.onKeyDown(keyCode, event);
        }
        return consumed;
    }
	
	@Override
	protected void bindAllResources() {
		if (_productController != null) {
			_productController.bindAllResources();
		}
	}
	
	@Override
	protected void unbindAllResources() {
		if (_productController != null) {
			_productController.unbindAllResources();
		}
	}

	@Override
	protected void rebuildLayout() {
		
	}
	@Override
	public void onBackPressed() {
		// Uses the same fade-out as a tap outside the product.
		super.onBackPressed();
		overridePendingTransition(0, android.R.anim.fade_out);
	}
}
