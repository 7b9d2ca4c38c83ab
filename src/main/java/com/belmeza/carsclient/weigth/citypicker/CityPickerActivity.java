/*
 * Lists the cities string array as a single-choice list and pre-checks the city passed in the city
 * extra. A tap returns the tapped city in the city extra with result code 1 and closes the screen.
 */
package com.belmeza.carsclient.weigth.citypicker;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.belmeza.carsclient.R;

import java.util.Arrays;

/**
 * 城市选择: 传入 "city" 为当前城市, 选中后以结果码 1 返回 "city"
 */
public class CityPickerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_picker);
        setTitle("选择城市");
        final String[] cities = getResources().getStringArray(R.array.cities);
        ListView lv_city = findViewById(R.id.lv_city);
        lv_city.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, cities));
        // indexOf gives -1 when the extra is missing or is not in the array, and then nothing is
        // checked.
        int current = Arrays.asList(cities).indexOf(getIntent().getStringExtra("city"));
        if (current >= 0) {
            lv_city.setItemChecked(current, true);
        }
        lv_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                data.putExtra("city", cities[position]);
                // Callers must test for result code 1, which differs from RESULT_OK (-1).
                setResult(1, data);
                finish();
            }
        });
    }
}
