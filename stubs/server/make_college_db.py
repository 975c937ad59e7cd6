#!/usr/bin/env python3
# Builds src/main/res/raw/college.db (tables province and college, read by db/DBM) from
# data/provinces.tsv and data/colleges.tsv, so the app and the stand-in server share ids.
import os
import sqlite3

HERE = os.path.dirname(os.path.abspath(__file__))
OUT = os.path.join(HERE, '..', '..', 'src', 'main', 'res', 'raw', 'college.db')


def rows(name):
	with open(os.path.join(HERE, 'data', name), encoding='utf-8') as f:
		lines = f.read().splitlines()
	header = lines[0].split('\t')
	return [dict(zip(header, l.split('\t'))) for l in lines[1:]]


def main():
	os.makedirs(os.path.dirname(OUT), exist_ok=True)
	if os.path.exists(OUT):
		os.remove(OUT)
	db = sqlite3.connect(OUT)
	db.execute('PRAGMA page_size=1024')
	db.execute('CREATE TABLE province (id INTEGER PRIMARY KEY, name TEXT NOT NULL)')
	db.execute('CREATE TABLE college (id INTEGER PRIMARY KEY, name TEXT NOT NULL, type TEXT NOT NULL, '
		'proid INTEGER NOT NULL, is211 INTEGER NOT NULL, is985 INTEGER NOT NULL)')
	db.executemany('INSERT INTO province VALUES (?, ?)',
		[(int(r['id']), r['name']) for r in rows('provinces.tsv')])
	db.executemany('INSERT INTO college VALUES (?, ?, ?, ?, ?, ?)',
		[(int(r['id']), r['name'], r['type'], int(r['proid']), int(r['is211']), int(r['is985']))
			for r in rows('colleges.tsv')])
	db.commit()
	db.execute('VACUUM')
	db.close()


if __name__ == '__main__':
	main()
