insert into Category (name) values ('Restaurantes');
insert into Category (name) values ('Bares');
insert into Category (name) values ('Museos');
insert into Category (name) values ('Parques');
insert into Category (name) values ('Hoteles');
