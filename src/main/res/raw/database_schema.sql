create table Category (
    id integer primary key autoincrement,
    name text not null,
    icon blob
);
create table Place (
    id integer primary key autoincrement,
    category integer not null,
    name text not null,
    address text,
    rating integer,
    date integer,
    lat real,
    lng real
);
create table PlacePhoto (
    id integer primary key autoincrement,
    place integer not null,
    photo blob
);
