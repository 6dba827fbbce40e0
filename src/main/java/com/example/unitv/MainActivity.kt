/*
 * Shows the channel list. At creation the activity reads every channel from the bundled
 * canais.json asset, hands the channels to CanalAdapter on a vertical RecyclerView, and answers a
 * tap on a channel with a short toast of its name. The list is read once, on the main thread,
 * before the first layout.
 */
package com.example.unitv

import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.unitv.adapters.CanalAdapter
import com.example.unitv.models.LiveStream
import org.json.JSONArray

class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        val recycler = findViewById<RecyclerView>(R.id.recyclerCanais)
        recycler.layoutManager = LinearLayoutManager(this)
        recycler.adapter = CanalAdapter(loadCanais(), { canal ->
            Toast.makeText(this, canal.name, Toast.LENGTH_SHORT).show()
        })
    }

    private fun loadCanais(): List<LiveStream> {
        // A missing key or a value of the wrong type throws JSONException and fails onCreate. The
        // channels keep the order of the file's array.
        val json = JSONArray(assets.open("canais.json").bufferedReader().use { it.readText() })
        return (0 until json.length()).map { i ->
            val canal = json.getJSONObject(i)
            LiveStream(
                canal.getInt("stream_id"),
                canal.getString("name"),
                canal.getString("category_id"),
                canal.getString("stream_icon")
            )
        }
    }
}
