package com.quadera.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.quadera.android.R;
import com.quadera.android.adapter.CollectPrizeAdapter;
import com.quadera.android.base.BaseTitleActivity;
import com.quadera.android.model.MyPrize;
import com.quadera.android.model.PrizeDrawStatus;

public class CollectPrizeDraw extends BaseTitleActivity implements View.OnClickListener {

	private CollectPrizeAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collect_prize_draw);
		adapter = new CollectPrizeAdapter(this, this);
		((ListView) findViewById(R.id.lvCollectPrizes)).setAdapter(adapter);
	}

	public void onEventMainThread(PrizeDrawStatus prizeDrawStatus) {
		adapter.setItems(prizeDrawStatus.getMyPrizes());
	}

	@Override
	public void onClick(View v) {
		int type;
		switch (v.getId()) {
		case R.id.collectPrizeAmazon:
			type = 0;
			break;
		case R.id.collectPrizeBank:
			type = 1;
			break;
		case R.id.collectPrizeManual:
			type = 2;
			break;
		case R.id.btCollectPrizeDonate:
			type = 3;
			break;
		case R.id.collectPrizePaypal:
			type = 4;
			break;
		default:
			type = 5;
		}
		Intent intent = new Intent(this, CollectPrizeDetails.class);
		intent.putExtra("collect_prize_type_key", type);
		intent.putExtra("collect_prize_id_key", ((MyPrize) v.getTag()).getId());
		startActivity(intent);
	}
}
