/*
 * Creates the app's local SQLite database with eight tables, then seeds one settings row in device
 * and one profile row in pro, with labels picked by the device language. onCreate runs only when
 * no database file exists yet. onUpgrade does nothing, so an existing database keeps its tables
 * when the version rises.
 */
package br.com.torlavex.measure;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Locale;

/*
 * This class defines several SQLite3 tables that are used by the application. 
 */

public class DatabaseHelper extends SQLiteOpenHelper {

		public DatabaseHelper(Context context) {
		
			// The file is named dbcoleta, and SQLiteOpenHelper compares version 1 with the stored
			// version to choose between onCreate and onUpgrade.
			super(context, "dbcoleta", null, 1);
			
		}

		// This method will execute when the Database is created for the first time. So, all tables are created 
		// at that moment.

		@Override
		public void onCreate(SQLiteDatabase db) {

			// MeasureUtil.loadOrderImage reads linha1 and uses its first letter to pick a default
			// asset image.
			String sqlmaster = "create table pedidos (_id INTEGER primary key autoincrement, data TEXT, sexo TEXT, linha1 TEXT, linha2 TEXT, linha3 TEXT, linha4 TEXT, linha5 TEXT, status TEXT);";	
			db.execSQL(sqlmaster);

			// imgpro.idpro holds an order _id, and loadOrderImage shows only rows with
			// vigente='S'.
			sqlmaster = "create table imgpro (_id INTEGER primary key autoincrement, idpro INTEGER, data TEXT, vigente TEXT, mensagem TEXT, imagem BLOB);";	
			db.execSQL(sqlmaster);

			sqlmaster = "create table pro (_id INTEGER primary key autoincrement, instituicao TEXT, email TEXT, telefone TEXT, obs TEXT);";	
			db.execSQL(sqlmaster);
			
			// itens.idpedido links each item to a pedidos row, and countItems counts items by it.
			sqlmaster = "create table itens (_id INTEGER primary key autoincrement, idpedido INTEGER, data TEXT, titulo TEXT, conteudo TEXT, image BLOB, tipo INTEGER, sequencia INTEGER);";	
			db.execSQL(sqlmaster);			

			sqlmaster = "create table modelos (_id INTEGER primary key autoincrement, tipo INTEGER, descricao TEXT, image BLOB, texto TEXT);";	
			db.execSQL(sqlmaster);
		
			sqlmaster = "create table logotipos (_id INTEGER primary key autoincrement, descricao TEXT, image BLOB, vigente TEXT);";	
			db.execSQL(sqlmaster);			
			
			// device has no autoincrement, since the seed below writes its single row with _id 1.
			sqlmaster = "create table device (_id INTEGER primary key, email TEXT, tipolc INTEGER, lib TEXT, largura INTEGER, altura INTEGER, largorig INTEGER, altorig INTEGER, qualidade INTEGER, vibrar INTEGER, lbl1 TEXT, lbl2 TEXT, lbl3 TEXT, lbl4 TEXT, lbl5 TEXT);";	
			db.execSQL(sqlmaster);
			
			sqlmaster = "create table tipos (_id INTEGER primary key autoincrement, descricao TEXT, deletado INTEGER);";	
			db.execSQL(sqlmaster);
			
			// Language codes are lowercase, so every Portuguese locale, such as pt_BR or pt_PT,
			// gets Portuguese labels and any other language gets English.
			String language = Locale.getDefault().getLanguage();
			
			if (language.equals("pt")) {
				sqlmaster = "insert into device (_id,email,tipolc,lib,largura,altura,largorig,altorig,qualidade,vibrar,lbl1,lbl2,lbl3,lbl4,lbl5) values (1,'',0,'N',0,0,0,0,1,0,'Cliente:','Endereço:','Telefone:','e-mail:','Obs:');";
				db.execSQL(sqlmaster);				
				sqlmaster = "insert into pro (_id,instituicao,email,telefone) values (1,'Seu nome ou empresa','','');";
				db.execSQL(sqlmaster);
			} else {
				sqlmaster = "insert into device (_id,email,tipolc,lib,largura,altura,largorig,altorig,qualidade,vibrar,lbl1,lbl2,lbl3,lbl4,lbl5) values (1,'',0,'N',0,0,0,0,1,0,'Customer:','Address:','Phone:','e-mail:','Note:');";
				db.execSQL(sqlmaster);
				sqlmaster = "insert into pro (_id,instituicao,email,telefone) values (1,'Your name or company','','');";
				db.execSQL(sqlmaster);
			}
			
		}


		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}



	}
