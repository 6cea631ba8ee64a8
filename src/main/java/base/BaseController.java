package base;

import android.content.Context;
import android.view.View;

import butterknife.ButterKnife;

public class BaseController{
	private Context context;

	public BaseController(Context context, View view){

		// Load the Dependencies
		ButterKnife.inject(this, view);

		// Stored after ButterKnife.inject, so binding code never sees this field set.
		this.context = context;
	}

	public Context getContext(){
		return context;
	}
}
